/*
 * Runs first-launch sign-in: Between OAuth login, a profile-setup step, then polling an analysis
 * job before opening MainActivity. InitIntroTask or onCreate picks the entry path from the
 * "login_type" extra. betweenCallback either hands the auth bundle back to the launching activity
 * or carries on here. IntroLoginTask creates the user or profile record. IntroDoAnalysisTask polls
 * the analysis status every three seconds until it is done or isStatusStop is set. gingerAnswer,
 * analysisStatus and isReturnSplash are shared by these steps, so later steps rely on earlier ones
 * having set them.
 */
package com.valralin.bxt.ui.intro;

import static com.valralin.bxt.util.LogUtils.LOGE;
import static com.valralin.bxt.util.LogUtils.makeLogTag;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valralin.bxt.BXTException;
import com.valralin.bxt.R;
import com.valralin.bxt.business.GingerTalkPoolHandler;
import com.valralin.bxt.business.LoginHandler;
import com.valralin.bxt.business.UserHandler;
import com.valralin.bxt.model.AnalysisStatus;
import com.valralin.bxt.model.AsyncTaskResult;
import com.valralin.bxt.model.IntroType;
import com.valralin.bxt.model.User;
import com.valralin.bxt.ui.core.BaseActivity;
import com.valralin.bxt.ui.main.MainActivity;
import com.valralin.bxt.ui.widget.FullLoadingLayout;
import com.valralin.bxt.util.ActionUtil;
import com.valralin.bxt.util.AnimatorUtil;
import com.valralin.bxt.util.BaseUiUtil;
import com.valralin.bxt.util.GcmUtil;
import com.valralin.bxt.util.PrefUtil;
import com.valralin.bxt.util.StringConvertUtil;

import java.net.HttpURLConnection;
import java.util.HashSet;
import java.util.Set;

import kr.co.talvatix.between.sdk.service.oauth.Between;
import kr.co.talvatix.between.sdk.service.oauth.BetweenAuthResult;
import kr.co.talvatix.between.sdk.service.oauth.BetweenCallback;
import kr.co.talvatix.between.sdk.service.oauth.BetweenError;

public class IntroActivity extends BaseActivity<Void> {
	private static final String TAG = makeLogTag(IntroActivity.class);
	/**
	 * Substitute request code used when the SDK asks for a code with any of its upper 16 bits set;
	 * the real code is kept in betweenRequestCode.
	 */
	private static final int REQUEST_BETWEEN_CALLBACK = 0;
	
	private static final String FRAGMENT_BETWEENLOGIN = "fragment_between_login";
	private static final String FRAGMENT_GINGERLOGIN = "fragment_ginger_login";

	private Between between;
	/**
	 * Holds the caller's oversized request code until onActivityResult maps
	 * REQUEST_BETWEEN_CALLBACK back to it; it starts at 0, so an unmapped 0 passes through
	 * unchanged.
	 */
	private int betweenRequestCode = 0;
	
	/**
	 * Modes shared by the two login tasks; each task's doInBackground branches on them.
	 */
	private static final int ASYNC_LOGIN_BETWEEN = 0;
	private static final int ASYNC_LOGIN_GINGER = 1;
	private static final int ASYNC_LOGIN_GINGER_STATUS = 2;
	
	private boolean isReturnSplash = true; // 로그인 결과를 스플래시로 돌려줄지 여부

	/**
	 * Set once by callBetweenLogin(String); null blocks user creation in IntroLoginTask, and
	 * onAuthFail clears it so the step can be retried.
	 */
	private String gingerAnswer;
	
	/**
	 * Must be non-null before callMainBXT or callStartLoading read its id. It is filled from a
	 * stored status or from the result of the Between login.
	 */
	private AnalysisStatus analysisStatus;
	/**
	 * Volatile because onDestroy writes it on the UI thread while IntroDoAnalysisTask reads it in
	 * its background loop.
	 */
	private volatile boolean isStatusStop = false;
	
	private class InitIntroTask extends AsyncTask<Void, String, AsyncTaskResult<IntroType>>{
		@Override
		protected AsyncTaskResult<IntroType> doInBackground(Void... params) {
			try {				
				IntroType introType = LoginHandler.getInstance(IntroActivity.this).getIntroType(true);
				return new AsyncTaskResult<IntroType>(introType);
			} catch (Exception e){}
			return new AsyncTaskResult<IntroType>(new BXTException(""));
		}
		
		@Override
		protected void onPostExecute(AsyncTaskResult<IntroType> result) {
			super.onPostExecute(result);
			
			try{
				// Without the extra, the Between login fragment is shown and isReturnSplash is
				// cleared, so a successful auth continues inside this activity.
				if(!getIntent().hasExtra("login_type")){ // login_type 정보가 없으면
					// 인트로로 고고
					isReturnSplash = false; //설정했으니까! 인트로를 쭉 진행해 !!
					callAttachFragment(FRAGMENT_BETWEENLOGIN, false);
					
				} else {
					// "start_setuser" resumes at profile setup with the fragment started directly;
					// any other unmatched value leaves the screen with no fragment.
					if(getIntent().getStringExtra("login_type").equals("start_setuser")){
						analysisStatus = LoginHandler.getInstance(IntroActivity.this).getGingerAnlysisStatus();
						callAttachFragment(FRAGMENT_GINGERLOGIN, true);
					} else if(getIntent().getStringExtra("login_type").equals("start_loading")){ 
						analysisStatus = LoginHandler.getInstance(IntroActivity.this).getGingerAnlysisStatus();
						callStartLoading();
					} 
				}
				
			} catch (Exception e){/* just continue */}
		}
	} 
	
	/**
	 * Runs one backend call chosen by asyncTask. Mode BETWEEN creates the user from the auth
	 * bundle. Mode GINGER submits the profile and builds the status from the id in the bundle.
	 */
	private class IntroLoginTask extends AsyncTask<Bundle, String, AsyncTaskResult<AnalysisStatus>>{
		private int asyncTask;
		
		public IntroLoginTask(int asyncTask){
			this.asyncTask = asyncTask;
		}
		
		@Override
		protected AsyncTaskResult<AnalysisStatus> doInBackground(Bundle... params) {
			try {
				if(asyncTask == ASYNC_LOGIN_BETWEEN) {
					// User creation needs the answer stored by callBetweenLogin(String); without
					// it the task fails with this message.
					if(gingerAnswer == null) throw new BXTException("ginger_answer_false");
					IntroType introType = LoginHandler.getInstance(IntroActivity.this).getIntroType(false);
					// Writes into the caller's bundle, so the same Bundle object now also carries
					// startId.
					params[0].putString("startId", introType.getStartId());
					AnalysisStatus analysisStatus = LoginHandler.getInstance(IntroActivity.this).createUser(params[0], gingerAnswer);
					return new AsyncTaskResult<AnalysisStatus>(analysisStatus);
				} else if(asyncTask ==  ASYNC_LOGIN_GINGER) {
					LoginHandler.getInstance(IntroActivity.this).createGinger(params[0]);
					// No status is fetched here; callMainBXT put analysisStatusId into the bundle
					// so the status is rebuilt from it.
					AnalysisStatus analysisStatus = new AnalysisStatus(params[0].getString("analysisStatusId")); // 파라미터에서 바로 생성함.
					return new AsyncTaskResult<AnalysisStatus>(analysisStatus);
				}
			} catch (BXTException e){
				LOGE(TAG, "Exception : ", e);
				return new AsyncTaskResult<AnalysisStatus>(e);
			} catch (Exception e){
				LOGE(TAG, "Exception : ", e);
				return new AsyncTaskResult<AnalysisStatus>(new BXTException(""));
			}
			// Reached only when asyncTask matches neither mode.
			return new AsyncTaskResult<AnalysisStatus>(new BXTException("loaderid_false"));	
		}
		
		@Override
		protected void onPostExecute(AsyncTaskResult<AnalysisStatus> result) {
			super.onPostExecute(result);
			
			// The result is ignored once the activity is finishing, so no dialog or fragment work
			// touches a closing screen.
			if(isFinishing()) return;
			
			if(result.getError() != null) {
				// 400 에러: 비트윈 프로필 처리 실패 => 고객지원 이메일 안내
				if(asyncTask == ASYNC_LOGIN_BETWEEN && result.getBXTError() != null && result.getBXTError().getCode() == HttpURLConnection.HTTP_BAD_REQUEST){
					getBaseUiUtil().defaultAlert(StringConvertUtil.convertSupportEmailTag(IntroActivity.this, getString(R.string.err_between_profilefalse)), BaseUiUtil.ACTIVITY_FINISH);
				} else {
					getBaseUiUtil().exceptionHandler(result.getError(), BaseUiUtil.ACTIVITY_FINISH);
				}
				return;
			} 
			else if(result.getResult() != null) {
				if(asyncTask == ASYNC_LOGIN_BETWEEN) {
					analysisStatus = result.getResult();
					GingerLoginFragment gingerFragment = (GingerLoginFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_GINGERLOGIN);
					
					// If the profile-setup fragment is gone, this returns early, so GCM
					// registration below is skipped too.
					if(gingerFragment == null) { /* crash check ! */ return ; }
					gingerFragment.startLoadData();
					
					User user =  UserHandler.getInstance().getUser(IntroActivity.this);
					GcmUtil.getInstance(IntroActivity.this).initGcm(IntroActivity.this, user.getRegistrationId());
				} else if(asyncTask == ASYNC_LOGIN_GINGER){
					LoginHandler.getInstance(IntroActivity.this).setUserSettingDone(true);
					callStartLoading();
				}
			}
			else {
				// A null status without an error means createUser returned nothing; the user goes
				// straight to the main screen with tutorial step 0 instead of through profile
				// setup.
				if(asyncTask == ASYNC_LOGIN_BETWEEN) {
					User user =  UserHandler.getInstance().getUser(IntroActivity.this);
					GcmUtil.getInstance(IntroActivity.this).initGcm(IntroActivity.this, user.getRegistrationId());
					PrefUtil.setTutorialStep(IntroActivity.this, 0);
					callMainActivity();
				}
			}
		}
	}


	/**
	 * Polls the analysis status on a background thread, publishing loading text and delay notices
	 * through onProgressUpdate. It stops when the analysis is done, on error, or when isStatusStop
	 * is set.
	 */
	private class IntroDoAnalysisTask extends AsyncTask<Bundle, String, AsyncTaskResult<AnalysisStatus>>{
		private int asyncTask;
		/**
		 * Per task, so the slide-down notice animates only the first time a delay message arrives.
		 */
		private boolean showedSlidingPopup = false;
		
		public IntroDoAnalysisTask(int asyncTask){
			this.asyncTask = asyncTask;
		}
		
		@Override
		protected AsyncTaskResult<AnalysisStatus> doInBackground(Bundle... params) {
			try {
				if(asyncTask == ASYNC_LOGIN_GINGER_STATUS) {
					int updateStatusCount = 0;
					// Resumed loading starts the count at 2, so the first unfinished poll makes it
					// 3 and a delay message shows at once. A fresh start needs three polls.
					if("start_loading".equals(getIntent().getStringExtra("login_type"))) updateStatusCount = 2;
					
					while(!isStatusStop) {	// 지속적으로 상태 업데이트
						long callTime = System.currentTimeMillis();
						AnalysisStatus analysisStatus = LoginHandler.getInstance(IntroActivity.this).getCreateGingerStatus(params[0].getString("analysisStatusId"));
						if(LoginHandler.isAnalysisDone(analysisStatus)){
							// 만약에 분석이 다 된경우 바로 리턴
							return new AsyncTaskResult<AnalysisStatus>(analysisStatus);
						} else {
							// 분석이 끝나지 않은 경우
							publishProgress(GingerTalkPoolHandler.getGingerIntroTalk(IntroActivity.this)); // 로딩 화면 문구 갱신
							
							updateStatusCount++;
							if(updateStatusCount > 2 && analysisStatus.getDelayMessage() != null){ // 상태를 3번 이상 읽었고 지연 메시지가 있으면
								publishProgress("delayMessage", analysisStatus.getDelayMessage());
							}
							
							// 3초 간격으로 폴링한다.
							long monitoringCallingGapTime = 3000 - (System.currentTimeMillis() - callTime); 
							if(monitoringCallingGapTime > 0){
								Thread.sleep(monitoringCallingGapTime);
							}
						}
					}
					// Only reached after onDestroy sets isStatusStop; onPostExecute drops this
					// error silently.
					throw new BXTException("status_stop");
				}
			} catch (BXTException e){
				LOGE(TAG, "Exception : ", e);
				return new AsyncTaskResult<AnalysisStatus>(e);
			} catch (Exception e){
				LOGE(TAG, "Exception : ", e);
				return new AsyncTaskResult<AnalysisStatus>(new BXTException(""));
			}
			return new AsyncTaskResult<AnalysisStatus>(new BXTException("loaderid_false"));	
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			try{
				// Two-value updates carry a delay notice. A single value is the rotating loading
				// line for the full-screen loader.
				if(values[0].equals("delayMessage") && values.length == 2) {
					RelativeLayout notificationWrapperLayout = (RelativeLayout) contentView.findViewById(R.id.login_ginger_loading_notification_wrapper_layout);
					LinearLayout notificationLayout = (LinearLayout) contentView.findViewById(R.id.login_ginger_loading_notification_layout);
					if(!showedSlidingPopup){
						AnimatorUtil.getIntroLoadingSlideDownAnimator(IntroActivity.this, notificationWrapperLayout, notificationLayout).start();
						showedSlidingPopup = true;
					}
					TextView textView = (TextView) contentView.findViewById(R.id.login_ginger_loading_notification_textview);
					// Skips setText when the notice text has not changed since the last poll.
					if(values[1].equals(textView.getText().toString())) return;
					textView.setText(values[1]);
				} else {
					changeFullLoadingText(values[0]);
				}
			} catch (Exception e){/* just continue */}
		}
		
		@Override
		protected void onPostExecute(AsyncTaskResult<AnalysisStatus> result) {
			super.onPostExecute(result);
			
			if(isFinishing()) return;
			
			if(result.getError() != null) {
				if(result.getBXTError() != null && result.getBXTError().getMessage().equals("status_stop")) return;
				getBaseUiUtil().exceptionHandler(result.getError(), BaseUiUtil.ACTIVITY_FINISH);
				return;
			} 
			
			// handler 에 gingerDone 이 true 면, 분석하지 않고 종료하도록 
			if(LoginHandler.getInstance(IntroActivity.this).getGingerDone()){
				finish();
				return;
			}
			
			if(result.getResult() != null) {
				if(asyncTask == ASYNC_LOGIN_GINGER_STATUS) {
					// This path sets tutorial step 1, whereas a user returned with no status from
					// user creation gets step 0.
					PrefUtil.setTutorialStep(IntroActivity.this, 1);
					callMainActivity();
				}
			}
		}
	}

	private BetweenCallback betweenCallback = new BetweenCallback() {
		@Override
		public void onAuthSuccess(BetweenAuthResult authResult) {

			final Bundle betweenLoginBundle = new Bundle();

			betweenLoginBundle.putString("betweenId", authResult.getUserId());
			betweenLoginBundle.putString("accessToken", authResult.getAccessToken());
			betweenLoginBundle.putLong("expiresIn", authResult.getExpiresIn());
			betweenLoginBundle.putString("refreshToken", authResult.getRefreshToken());
			betweenLoginBundle.putString("relationshipId", authResult.getRelationshipId());
			
			// Coming from the splash, the auth data is returned as the activity result and this
			// screen closes. Otherwise profile setup is attached and user creation starts 5000 ms
			// later.
			if(isReturnSplash) {
				PrefUtil.removeIntroStartTime(IntroActivity.this);
				Intent resultIntent = new Intent();
				resultIntent.putExtra("betweenLoginBundle", betweenLoginBundle);
				setResult(Activity.RESULT_OK, resultIntent);
				finish();
			} else {
				removeAttachedFragment();
				callAttachFragment(FRAGMENT_GINGERLOGIN, false); 
				contentView.postDelayed(new Runnable() {
					@Override
					public void run() {
						new IntroLoginTask(ASYNC_LOGIN_BETWEEN).execute(betweenLoginBundle); 
					}
				}, 5000);
			}
		}

		@Override
		public void onAuthFail(BetweenError error) {
			// Clears the stored answer so callBetweenLogin(String) accepts a new one on the next
			// attempt.
			gingerAnswer = null;
			
			if(isReturnSplash) { // 맨 처음 (스플레쉬로 부터 왔을때)
				finishWithError(error.name());
			} else {
				// The SDK error name decides the dialog; a missing Between app offers to open its
				// store listing.
				if("BETWEEN_NOT_FOUND".equals(error.name())){
					getBaseUiUtil().defaultSelctableAlert(getString(R.string.dialog_intro_between_notfound), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ActionUtil.goMarket(IntroActivity.this, "kr.co.talvatix.android.couple");
							dialog.dismiss();
						}
					});
				} else if("NO_RESPONSE_FROM_BETWEEN".equals(error.name())){
					getBaseUiUtil().defaultAlert(getString(R.string.dialog_intro_between_notagree), BaseUiUtil.NO_FINISH); 
				} else {
					// 그 외 오류
					getBaseUiUtil().defaultAlert(getString(R.string.err_unknown_or_needbetweenupdate), BaseUiUtil.NO_FINISH); 
				}
			}
		}

		@Override
		public void onAuthRefresh(BetweenAuthResult authResult) {
			// A refresh is only reported back to the splash caller; during the in-activity flow it
			// is ignored.
			if(isReturnSplash) finishWithError("ON_AUTH_REFRESH");
		}

		// Returns RESULT_CANCELED with the error name under "returnError" so the launching
		// activity can tell which failure occurred.
		private void finishWithError(String error){
			Intent resultIntent = new Intent();
			resultIntent.putExtra("returnError", error);
			setResult(Activity.RESULT_CANCELED, resultIntent);
			finish();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_intro);

		between = new Between(this, "YOUR_BETWEEN_CLIENT_ID", "YOUR_BETWEEN_CLIENT_SECRET");
		
		// Reset on every creation; only InitIntroTask clears it, for the path with no login_type.
		isReturnSplash = true;
		
		// "only_between" runs auth alone and, with isReturnSplash still true, returns the result
		// to the caller.
		if(getIntent().hasExtra("login_type") && getIntent().getStringExtra("login_type").equals("only_between")) {
			callBetweenLogin();
		} else {
			// 최초실행
			new InitIntroTask().execute();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Pops every fragment and then finishes, so back never steps between intro fragments.
		if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
			getSupportFragmentManager().popBackStack(null,
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		finish();
	}

    @Override
	protected void onDestroy() {
    	// Ends the polling loop at its next check, at most one request or sleep later.
    	isStatusStop = true;
    	showFullLoading(false);
		super.onDestroy();
    }
    
    @Override
    protected void showFullLoading(boolean isShown) {
    	super.showFullLoading(isShown);
    	// Hiding needs only the base class; showing also builds a full-size loading layout with a
    	// top margin from a dimension resource.
    	if(!isShown) return;
    	
    	FullLoadingLayout fullLoadingLayout = new FullLoadingLayout(IntroActivity.this, null);
    	ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        params.setMargins(0, (int)getResources().getDimension(R.dimen.mar_b_intro_ginger_loading_noti), 0, 0);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(params);
        fullLoadingLayout.setLayoutParams(lp);
    }
	/**
	 * 프래그먼트를 attach 시킨다.
	 * 
	 * @param fragmentTag
	 *            프래그먼트 태그
	 * @param isDirectStart
	 *            진저 로그인 프래그먼트를 바로 시작할지 여부
	 */
	public void callAttachFragment(String fragmentTag, boolean isDirectStart) {
		Fragment fragment = null;
		if(fragmentTag.equals(FRAGMENT_BETWEENLOGIN)){
			// A stored 0 means unset, so only the first Between login screen records the start
			// time; later calls keep it until callMainActivity or a returned auth removes it.
			if(PrefUtil.getIntroStartTime(this) == 0){
				PrefUtil.setIntroStartTime(this, System.currentTimeMillis());
			}
			fragment = new BetweenLoginFragment();
		} else {
			fragment = new GingerLoginFragment(); 
			// The flag reaches GingerLoginFragment only through its arguments.
			if(isDirectStart) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("isDirectStart", true);
				fragment.setArguments(bundle);
			}
		}
		
		// Clearing the stack first keeps at most one intro fragment on it, since each new one is
		// also added to the back stack.
		if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
			getSupportFragmentManager().popBackStack(null,
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.intro_framelayout, fragment, fragmentTag);
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * 백스택의 프래그먼트를 모두 제거한다.
	 */
	public void removeAttachedFragment() {
		getSupportFragmentManager().popBackStack(null,
				FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
	
    public void callBetweenLogin(String ginger) { // gingerAnswer 를 세팅하고 비트윈 로그인을 호출한다.
    	// Ignores repeat calls while an answer is pending, so one answer drives one auth attempt.
    	if(gingerAnswer != null) return;
    	this.gingerAnswer = ginger;
    	callBetweenLogin();
    }
    
	public void callBetweenLogin() {
		Set<String> scopes = new HashSet<String>();

		scopes.add("READ_USER_PROFILE");
		scopes.add("READ_PARTNER_PROFILE");
		scopes.add("READ_USER_MESSAGES");
		scopes.add("READ_RELATIONSHIP_PHOTOS");
		scopes.add("READ_RELATIONSHIP_MEMOS");
		// The SDK reports back through betweenCallback, after an activity result routed through
		// onActivityResult below.
		between.startAuth(scopes, IntroActivity.this, betweenCallback);
	}

	/**
	 * Needs analysisStatus set by the Between login or InitIntroTask, since its id is passed to
	 * the task.
	 */
	public void callMainBXT(String userBirthday, String yourBirthday, String relationday, String married) {
		removeAttachedFragment();
		Bundle params = new Bundle();
		// String.valueOf turns a null argument into the text "null", whereas relationday is stored
		// as given.
		params.putString("userBirthday", String.valueOf(userBirthday));
		params.putString("yourBirthday", String.valueOf(yourBirthday));
		params.putString("relationday", relationday);
		params.putString("married", String.valueOf(married));
		params.putString("analysisStatusId", analysisStatus.getId());
		
		new IntroLoginTask(ASYNC_LOGIN_GINGER).execute(params);
	}

	/**
	 * Shows the loader before polling; analysisStatus must already hold the id to poll.
	 */
	public void callStartLoading() {
		showFullLoading(true);
		Bundle params = new Bundle();
		params.putString("analysisStatusId", analysisStatus.getId());
		new IntroDoAnalysisTask(ASYNC_LOGIN_GINGER_STATUS).execute(params);	
	}
	
	/**
	 * Marks the flow done and clears the intro type and start time before the switch, so a later
	 * launch does not resume the intro.
	 */
	public void callMainActivity() {
		LoginHandler.getInstance(IntroActivity.this).setGingerDone();
		LoginHandler.getInstance(this).clearIntroType();
		PrefUtil.removeIntroStartTime(IntroActivity.this);
		
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		finish(); 
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// 16비트를 넘는 요청 코드는 보관해 두고 대신 REQUEST_BETWEEN_CALLBACK 으로 요청한다.
		if(requestCode != -1 && (requestCode & 0xFFFF0000) != 0){
			betweenRequestCode = requestCode;
			requestCode = REQUEST_BETWEEN_CALLBACK;
		}
		super.startActivityForResult(intent, requestCode); 
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		int betweenRequestCode = this.betweenRequestCode;
		// A code other than REQUEST_BETWEEN_CALLBACK was never remapped and goes to the SDK as is;
		// the SDK is called for every result.
		if(requestCode != REQUEST_BETWEEN_CALLBACK){
			betweenRequestCode = requestCode;
		} 
		between.onActivityResult(betweenRequestCode, resultCode, data, betweenCallback);
	}
}
