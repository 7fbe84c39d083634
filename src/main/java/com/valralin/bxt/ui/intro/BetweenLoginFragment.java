/*
 * Runs a step-by-step intro quiz. A loader reads question JSON from an asset, the list is trimmed
 * by the stored intro type, and each question is shown as a page in a ViewFlipper with a paging
 * animation. Taps on the shared next button or on the end page's connect button go to onClick,
 * which asks the current page to check and record its answer before questionPosition advances. On
 * the connect button the recorded color, parent and character picks are joined into pipe-separated
 * text and handed to the hosting IntroActivity.
 */
package com.valralin.bxt.ui.intro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.valralin.bxt.BXTException;
import com.valralin.bxt.R;
import com.valralin.bxt.business.LoginHandler;
import com.valralin.bxt.model.AsyncTaskResult;
import com.valralin.bxt.model.IntroType;
import com.valralin.bxt.ui.core.BaseFragment;
import com.valralin.bxt.ui.widget.intro.IntroBasePage;
import com.valralin.bxt.ui.widget.intro.IntroBetweenEndPage;
import com.valralin.bxt.ui.widget.intro.IntroGridPage;
import com.valralin.bxt.ui.widget.intro.IntroListPage;
import com.valralin.bxt.ui.widget.intro.IntroPage;
import com.valralin.bxt.util.AnimatorUtil;
import com.valralin.bxt.util.BaseUiUtil;
import com.valralin.bxt.util.FileUtil;
import com.valralin.bxt.util.JSONConvertUtil;
import com.valralin.bxt.util.LogUtils;

import java.util.List;

public class BetweenLoginFragment extends BaseFragment<String> implements View.OnClickListener, BaseFragment.OnAsyncLoadCallback<String> {

	private static final String TAG = LogUtils.makeLogTag(BetweenLoginFragment.class);
	/**
	 * Loader id passed to initAsyncLoader in onAttach.
	 */
	private static final int LOADER_GETINTRO = 0;

	private ViewFlipper introViewFlipper;
	
	private List<BetweenLoginQuestion> betweenLoginQuestions;
	
	/**
	 * Index into betweenLoginQuestions of the question currently shown; it only moves forward, in
	 * onClick.
	 */
	private int questionPosition = 0;
	
	/**
	 * Set when the background load begins; onAsyncLoadFinishResult uses it to hold the first
	 * question until at least one second has passed.
	 */
	private long startTime = 0;

	/**
	 * Collects the answers recorded by each page's isCheckResult; its color, parent and character
	 * indexes point into the arrays below.
	 */
	private IntroPage.GingerInfomation userInfomation;
	
	private String[] colors;
	private String[] parents;
	private String[] character;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected ViewGroup getContentView() {
		// Loaded here because both showNext, for the page choices, and onClick, to turn picked
		// indexes into text, read these arrays.
		colors = getResources().getStringArray(R.array.intro_ginger_color);
		parents = getResources().getStringArray(R.array.intro_ginger_parent);
		character = getResources().getStringArray(R.array.intro_ginger_character);
		
		contentView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.fragment_intro_between, rootView, false);

		introViewFlipper = (ViewFlipper) contentView.findViewById(R.id.login_between_viewpager);
		
		userInfomation = new IntroPage.GingerInfomation();
		return contentView;
	}

	/**
	 * 인트로 질문 데이터를 불러오기 위해 로더 시작
	 */
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		initAsyncLoader(LOADER_GETINTRO, null, this);
	}

	@Override
	public void onClick(View view) {
		// Only child 0 is inspected, and taps are ignored until an IntroPage is there.
		if(introViewFlipper.getChildAt(0) == null || !(introViewFlipper.getChildAt(0) instanceof IntroPage)) {
			return;
		}
		
		// When no further question exists, only the connect button may proceed; other taps on the
		// last page do nothing.
		if(view.getId() != R.id.inc_intro_between_connect && betweenLoginQuestions.size() <= questionPosition + 1) {
			return;
		}

		BetweenLoginQuestion currentQuestion = betweenLoginQuestions.get(questionPosition);
		// The page checks the answer for this question and stores it in userInfomation; on failure
		// the alert text depends on which button was tapped.
		if(! ((IntroPage) introViewFlipper.getChildAt(0)).isCheckResult(currentQuestion, questionPosition, userInfomation)) {
			int msgId = view.getId() == R.id.inc_intro_between_connect ? R.string.intro_between_service_confirm_false : R.string.intro_between_choice_false;
			getBaseUiUtil().defaultAlert(getString(msgId));
			return;
		}

		if(view.getId() == R.id.inc_intro_between_connect) {
			// For example, color 2, parent -1 and characters {0, 3} give colors[2] + "|" +
			// character[0] + "|" + character[3]; a negative color or parent is skipped. Every
			// character entry gets a leading pipe, so with no color and no parent the text starts
			// with one.
			StringBuilder pick = new StringBuilder();
			if(userInfomation.getColor() >= 0) {
				pick.append(colors[userInfomation.getColor()]);
			}
			if(userInfomation.getParent() >= 0) {
				if(pick.length() > 0) {
					pick.append("|");
				}
				pick.append(parents[userInfomation.getParent()]);
			}
			
			for(int i = 0; i < userInfomation.getCharacter().length; i++) {
				pick.append("|"+character[userInfomation.getCharacter()[i]]);
			}

			// 인트로 끝
			((IntroActivity) getActivity()).callBetweenLogin(pick.toString());
		} else {
			// The pre-increment moves to the next question before it is shown. The listener is
			// cleared so repeated taps cannot advance again before onAnimationEnd puts it back.
			showNext(betweenLoginQuestions.get(++questionPosition));
			contentView.findViewById(R.id.login_between_next_layout).setOnClickListener(null);
		}

	}

	@SuppressLint("InflateParams")
	private void showNext(BetweenLoginQuestion page) {
		
		final LinearLayout nextLayout 	= (LinearLayout) contentView.findViewById(R.id.login_between_next_layout);
		final ViewGroup baseWrapperLayout;	
		
		// COLOR and PARENT get list pages, CHARACTER gets a grid page, END gets the end page, and
		// any other type gets a plain base page.
		if(page.getType().equals(BetweenLoginQuestion.QuestionType.COLOR)) {
			IntroListPage colorPage = new IntroListPage(getActivity(), page);
			colorPage.setAdapter(colors, 1);
			baseWrapperLayout = colorPage;
		} else if(page.getType().equals(BetweenLoginQuestion.QuestionType.PARENT)) {
			IntroListPage colorPage = new IntroListPage(getActivity(), page);
			colorPage.setAdapter(parents, 1);
			baseWrapperLayout = colorPage;
		} else if(page.getType().equals(BetweenLoginQuestion.QuestionType.CHARACTER)) {
			IntroGridPage charPage 	= new IntroGridPage(getActivity(), page);
			charPage.setAdapter(character, 3);
			baseWrapperLayout = charPage;
		} else if(page.getType().equals(BetweenLoginQuestion.QuestionType.END)) {
			IntroBetweenEndPage endPage = new IntroBetweenEndPage(getActivity(), page);
			setBetweenLoginEnd(endPage);
			baseWrapperLayout = endPage;
			// Clears the listener that setBetweenLoginEnd just set; onAnimationEnd sets it again
			// once the end page is added.
			nextLayout.setOnClickListener(null);
		} else {
			IntroBasePage basePage 	= new IntroBasePage(getActivity(), page);
			baseWrapperLayout = basePage;
		}
		
		Animator propertyAnimatorList = AnimatorUtil.getIntroBetweenPagingAnim(getActivity(), introViewFlipper, nextLayout, baseWrapperLayout, new AnimatorListenerAdapter() {
			
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				try {
					// The new page joins the flipper only when the transition ends, and the next
					// button becomes clickable at the same moment.
					introViewFlipper.addView(baseWrapperLayout);
					nextLayout.setOnClickListener(BetweenLoginFragment.this);
					// The next button's slide-up animation runs only for the first question.
					if(questionPosition != 0) return;
					AnimatorUtil.getIntroReplyBtnSlideUpAnimation(getActivity(), nextLayout,
							(TextView)contentView.findViewById(R.id.login_between_next_text)).start();
				} catch(Exception e) {
					// If anything above fails, the next button is at least made visible.
					nextLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		
		propertyAnimatorList.start();
		introViewFlipper.showNext();
	}

	/**
	 * Routes both the next button and the end page's connect button to onClick. After 200 ms the
	 * next button runs its slide-down animation; a failure there, such as when the fragment has
	 * lost its activity, is ignored.
	 */
	private void setBetweenLoginEnd(final ViewGroup endPage) {
		final LinearLayout nextLayout 	= (LinearLayout) contentView.findViewById(R.id.login_between_next_layout);
		nextLayout.setOnClickListener(this);
		final TextView nextText = (TextView) contentView.findViewById(R.id.login_between_next_text);
		contentView.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					AnimatorUtil.getIntroReplyBtnSlideDownAnimation(getActivity(), nextLayout,
							nextText).start();
				}catch(Exception e) {}
			}
		}, 200);
		
		endPage.findViewById(R.id.inc_intro_between_connect).setOnClickListener(this);
	}

	@Override
	public AsyncTaskResult<String> onAsyncLoadBackground(int id, Bundle arg1) {
		try {
			startTime = System.currentTimeMillis();
			// A failure reading the asset is returned as a BXTException result instead of being
			// thrown.
			return new AsyncTaskResult<String>(FileUtil.getFileStringInAsset(getActivity(), "intro_between.txt"));
		} catch(Exception e) {
			return new AsyncTaskResult<String>(new BXTException("asset_exception"));
		}
	}

	@Override
	public boolean onAsyncLoadFinishError(Loader<AsyncTaskResult<String>> loader, final AsyncTaskResult<String> result) {
		// Returns true after passing a load error to the exception handler with ACTIVITY_FINISH,
		// and false when there is no error.
		if(result.getError() != null) {
			getBaseUiUtil().exceptionHandler(result.getError(), BaseUiUtil.ACTIVITY_FINISH);
			return true;
		}
		return false;
	}

	@Override
	public void onAsyncLoadFinishResult(Loader<AsyncTaskResult<String>> loader,
			final AsyncTaskResult<String> result) {

		// 로딩 시작 후 최소 1초가 지난 뒤 첫 질문 표시
		contentView.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					// The delay is 1000 minus the load time, so a 300 ms load waits 700 ms more.
					// The fragment may have left its activity by then, so the run stops here.
					if(getActivity() == null) {
						return;
					}
					// Parsing and filtering happen on this delayed run. Any exception, including
					// get(0) on an empty list, is only logged, and no page is shown.
					betweenLoginQuestions = getBetweenLoginQuestions(result.getResult());
					
					showNext(betweenLoginQuestions.get(questionPosition));
				} catch (Exception e) {
					LogUtils.LOGE(TAG, "Exception : ", e);
				}
			}
		}, (1000) - (System.currentTimeMillis() - startTime));

	}

	private List<BetweenLoginQuestion> getBetweenLoginQuestions(String result) throws Exception {
		IntroType introChoiceType = LoginHandler.getInstance(getContext()).getIntroType(false);
		List<BetweenLoginQuestion> allBetweenLoginQuestions = JSONConvertUtil.convertResultToList(result, "intro_between", BetweenLoginQuestion.class);
		
		// Types 1 to 3 drop the PARENT question and types 4 to 6 drop COLOR; any other type keeps
		// both. For example, type 5 keeps PARENT and loses COLOR.
		if(introChoiceType.getType() >= 1 && introChoiceType.getType() <= 3) {
			removeQuestionByType(allBetweenLoginQuestions, BetweenLoginQuestion.QuestionType.PARENT);
		}
		
		if(introChoiceType.getType() >= 4 && introChoiceType.getType() <= 6) {
			removeQuestionByType(allBetweenLoginQuestions, BetweenLoginQuestion.QuestionType.COLOR);
		}

		return allBetweenLoginQuestions;
	}
	
	private void removeQuestionByType(List<BetweenLoginQuestion> allBetweenLoginQuestions, BetweenLoginQuestion.QuestionType questionType) {
		// Removes only the first question of the given type. The break leaves the for-each right
		// after remove, since continuing to iterate over the changed list could throw
		// ConcurrentModificationException.
		for(BetweenLoginQuestion q : allBetweenLoginQuestions) {
			if(questionType.equals(q.getType())) {
				allBetweenLoginQuestions.remove(q);
				break;
			}
		}
	}

	/**
	 * One question as filled from the asset JSON through JSONConvertUtil; its type selects the
	 * page widget in showNext.
	 */
	public static class BetweenLoginQuestion {
		
		private QuestionType type;
		private String question;

		public String getQuestion() {
			return question;
		}
		
		public QuestionType getType() {
			return type;
		}

		public enum QuestionType {
			BASE,
			COLOR,
			PARENT,
			CHARACTER,
			END
		}
	}
}
