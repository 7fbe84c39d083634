/*
 * Runs a four-digit PIN lock screen whose behaviour depends on a lock state read from the fragment
 * arguments. Each keypad tap adds or removes one digit, then the prompt text and four indicator
 * icons are redrawn. When the fourth digit arrives, a background task does one of three things: it
 * stores a first entry and asks for confirmation, checks the confirmation and saves it, or
 * compares the entry with the stored password. A match switches the lock mode to RUNNING and
 * finishes the activity with RESULT_OK. Any other outcome clears the input and redraws, with a
 * shake animation on a wrong entry.
 */
package com.valralin.bxt.ui.sidemenu.inneractivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valralin.bxt.R;
import com.valralin.bxt.business.LockHandler;
import com.valralin.bxt.model.AsyncTaskResult;
import com.valralin.bxt.ui.core.BaseFragment;
import com.valralin.bxt.ui.widget.BXTTextView;
import com.valralin.bxt.util.AnimatorUtil;
import com.valralin.bxt.util.BaseUiUtil;
import com.valralin.bxt.util.EnumUtil;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.StringConvertUtil;

import java.util.Locale;

/**
 * inputPassword, inputConfirmPassword and lockState are read on the UI thread and rewritten inside
 * SaveLockTask.doInBackground, so the UI and the task share them.
 */
public class LockFragment extends BaseFragment<Void> implements AdapterView.OnItemClickListener {

   private final static String TAG = LogUtils.makeLogTag(LockFragment.class);
   /**
    * Holds zero to four key strings, kept in that range by the guard in onItemClick.
    */
   private String inputPassword = ""; // 입력 pw
   /**
    * Filled only in the SAVE step so the SAVE_CONFIRM step has the first entry to compare against.
    */
   private String inputConfirmPassword = ""; // 확인 pw
   private LockHandler.LockState lockState; // 현재 lock 상태
   private boolean isLockTaskRunning = false; // 저장/비교 태스크 실행중 여부

   /**
    * {@inheritDoc}
    */
   @Override
   public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      super.onCreateView(inflater, container, savedInstanceState);

      // If the arguments carry no state this stays null, and setLockTopLayout then builds neither
      // the prompt nor the keypad.
      lockState = EnumUtil.deserialize(LockHandler.LockState.class).from(getArguments()); // 레이아웃 종류 지정
      // 입력모드에서 진입시 실행중 표시
      if (LockHandler.LockState.INPUT.equals(lockState)) {
         // Only the plain INPUT state sets LOCK mode here; SAVE states and the INPUT_ERROR states
         // leave the mode untouched.
         LockHandler.getInstance().setLockMode(LockHandler.LockMode.LOCK);
      }

      setLockTopLayout(); // 설정 최상위 layout 설정

      return rootView;
   }

   /**
    * rootView 의 content 영역 layout 제공
    */
   @Override
   protected ViewGroup getContentView() {
      contentView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.fragment_preference_lock, rootView, false);
      return contentView;
   }

   /**
    * 잠금 화면 레이아웃과 키패드 설정
    */
   private void setLockTopLayout() {
      // Guards setContentLayout, which calls lockState.name() and would throw on null.
      if (lockState == null) return;

      setContentLayout();
      GridView gridView = (GridView) contentView.findViewById(R.id.preference_lock_gridview);
      gridView.setOnItemClickListener(this);
      // Resource id 0 is unused because the adapter builds every cell itself in getView.
      gridView.setAdapter(new LockKeypadAdapter(getActivity(), 0));
   }

   /**
    * Gridview 클릭 리스너
    */
   @Override
   public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

      String item = (String) parent.getAdapter().getItem(position); // 클릭된 아이템

      // blank 클릭이거나, 입력 초과시현재 입력값 수정 초과 or back 버튼 이고, 입력값이 없는경우 // 동작무시
      if (isLockTaskRunning || "".equals(item) || (!"back".equals(item) && inputPassword.length() > 3) || ("back".equals(item) && inputPassword.length() <= 0)) {
         return;
      }

      // 입력값 조절
      if ("back".equals(item)) {
         // Safe because the guard ensures back is only handled when at least one character exists.
         inputPassword = inputPassword.substring(0, inputPassword.length() - 1);
      } else {
         inputPassword += item;
      }

      setContentLayout();

      // 4자리가 입력되면 로컬에 저장하거나 비교함.
      if (inputPassword.length() == 4) {
         // While the task runs, the guard ignores every key.
         isLockTaskRunning = true;
         // The flag set on the line above stays true until onPostExecute clears it.
         new SaveLockTask().execute();
      }
   }

   /**
    * 패스워드 입력 화면 설정
    */
   private void setContentLayout() {

      // The prompt string is chosen by state name, e.g. SAVE_CONFIRM looks up
      // "preference_lock_save_confirm", so every state needs a matching string resource.
      int stringResId = getResources()
            .getIdentifier("preference_lock_" + lockState.name().toLowerCase(Locale.US), "string", getActivity().getPackageName());
      TextView contentTv = (TextView) contentView.findViewById(R.id.preference_lock_ginger_textview);
      contentTv.setText(StringConvertUtil.convertNameTag(getActivity(), getString(stringResId)));

      // 입력값 복원
      for (int i = 0; i < 4; i++) {
         int resId = getResources().getIdentifier("preference_lock_icon_" + i, "id", getActivity().getPackageName());
         ImageView iconIv = (ImageView) contentView.findViewById(resId);
         iconIv.setSelected(i < inputPassword.length());
      }
   }

   /**
    * 키패드 넘버 설정
    */
   public class LockKeypadAdapter extends ArrayAdapter<String> {

      /**
       * Twelve fixed keys; position 9 is the blank slot and position 11 is back, and their text
       * doubles as the value onItemClick receives.
       */
      private String[] keypads = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "back"};
      private DisplayMetrics dm = getResources().getDisplayMetrics();

      public LockKeypadAdapter(Context context, int resource) {
         // getItem and getCount read the keypads array, so the adapter's own list stays empty.
         super(context, resource);
      }

      @Override
      public String getItem(int position) {
         return keypads[position];
      }

      @Override
      public int getCount() {
         return keypads.length;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {

         // A fresh cell is built on every call, so no state carries over between positions.
         String key = getItem(position);

         LinearLayout numberLayout = new LinearLayout(getContext());
         // Cell size is given in dp and converted to pixels with the screen density, e.g. 89 dp
         // becomes 178 px at density 2.0.
         AbsListView.LayoutParams layoutParams =
               new AbsListView.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 89, dm),
                     (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 78, dm));
         numberLayout.setLayoutParams(layoutParams);
         numberLayout.setGravity(Gravity.CENTER);

         // 백키인 경우, textview 를 inflate 할 필요가 없어집니다!!
         if ("back".equals(key)) {
            ImageView backIv = new ImageView(getContext());
            backIv.setImageResource(R.drawable.icon_preference_lock_back);
            backIv.setLayoutParams(new LinearLayout.LayoutParams(
                  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, dm),
                  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, dm)));
            numberLayout.addView(backIv);
         } else {
            TextView numberTv = new BXTTextView(getContext(), null, R.style.font_30_616161, "Gotham-Book.otf");
            numberTv.setText(getItem(position));
            numberTv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            numberLayout.addView(numberTv);
         }

         return numberLayout;
      }

      @Override
      public boolean isEnabled(int position) {
         // Disabling the blank slot means the grid treats it as not clickable, in addition to the
         // blank check in onItemClick.
         if ("".equals(getItem(position))) {
            return false;
         }

         return super.isEnabled(position);
      }

      @Override
      public boolean areAllItemsEnabled() {
         // Returning false makes the grid consult isEnabled for each position.
         return false;
      }
   }

   /**
    * 비밀번호 저장/비교 태스크
    */
   private class SaveLockTask extends AsyncTask<String, Void, AsyncTaskResult<String>> {
      @Override
      protected AsyncTaskResult<String> doInBackground(String... params) {
         try {
            // First entry: keep it, move to SAVE_CONFIRM and fall through to "state_change" so the
            // prompt changes and input clears.
            if (lockState.equals(LockHandler.LockState.SAVE)) { // 저장하다만 상태인 경우
               // 처음 등록 시 1차 입력후, 화면 전환, 2차 확인후 로컬에 저장
               inputConfirmPassword = inputPassword;
               lockState = LockHandler.LockState.SAVE_CONFIRM;
            } else if (lockState.equals(LockHandler.LockState.SAVE_CONFIRM)) { // 저장 확인 상태인 경우
               // On mismatch the state stays SAVE_CONFIRM and the first entry is kept, so the user
               // simply retries the confirmation.
               if (inputConfirmPassword == null || !inputConfirmPassword.equals(inputPassword)) { // 비밀번호 불일치
                  return new AsyncTaskResult<>("result_wrong");
               } else {
                  LockHandler.getInstance().setLockPassword(getActivity(), inputPassword);
                  return new AsyncTaskResult<>("result_ok"); // 일치
               }
            } else if (lockState.name().startsWith("INPUT")) { // 앱 Lock 구동중에 의한 프래그먼트 전환상태인 경우
               String pwd = LockHandler.getInstance().getLockPassword(getActivity());
               if (pwd != null && pwd.equals(inputPassword)) {
                  return new AsyncTaskResult<>("result_ok");
               } else {
                  // 입력 오류시 단계별로 layout 전환해줍니다.
                  if (LockHandler.LockState.INPUT.equals(lockState)) {
                     lockState = LockHandler.LockState.INPUT_ERROR0;
                  } else if (LockHandler.LockState.INPUT_ERROR0.equals(lockState)) {
                     lockState = LockHandler.LockState.INPUT_ERROR1;
                  } else if (LockHandler.LockState.INPUT_ERROR1.equals(lockState)) {
                     lockState = LockHandler.LockState.INPUT_ERROR2;
                  } else {
                     lockState = LockHandler.LockState.INPUT_ERROR3;
                  }
                  return new AsyncTaskResult<>("result_wrong");
               }
            }

            // Reached from the SAVE branch, or from a state that none of the branches handle.
            return new AsyncTaskResult<>("state_change");
         } catch (Exception e) {
            // Exceptions are wrapped in the result and handled on the UI thread in onPostExecute.
            return new AsyncTaskResult<>(e);
         }
      }

      @Override
      protected void onPostExecute(AsyncTaskResult<String> result) {
         super.onPostExecute(result);
         // Cleared before the detach check so the flag is reset on every path.
         isLockTaskRunning = false;
         // Without an activity there is nothing to update or finish.
         if (getActivity() == null ||isDetached()) return;

         if (result.getError() != null) {
            // Any exception from the background step is passed on with the ACTIVITY_FINISH flag.
            getBaseUiUtil().exceptionHandler(result.getError(), BaseUiUtil.ACTIVITY_FINISH);
            return;
         }

         if ("result_ok".equals(result.getResult())) {
            // 입력, 저장 완료 시 실행중 상태로 전환하고 결과를 돌려줍니다.
            LockHandler.getInstance().setLockMode(LockHandler.LockMode.RUNNING);
            Intent intent = new Intent();
            // The caller gets back the same extras it passed in as arguments.
            intent.putExtras(getArguments());
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
         } else {
            // state 가 변경되거나, 비밀번호가 다른경우, 입력초기화
            inputPassword = "";

            // 비밀번호가 다른경우 진동 애니메이션
            if ("result_wrong".equals(result.getResult())) {
               animWrongAnswer();
            }

            // Redraws with the lockState the task may have changed, which shows the new prompt and
            // clears all four icons.
            setContentLayout();
         }
      }

      /**
       * 오답 처리 애니메이션 스타트
       */
      private void animWrongAnswer() {

         TextView contentTv = (TextView) contentView.findViewById(R.id.preference_lock_ginger_textview);
         // The prompt and all four icons get the same vibrate animation; only the second argument
         // differs between them.
         AnimatorUtil.getLockVibrateAnim(contentTv, false).start();
         for (int i = 0; i < 4; i++) {
            int resId2 = getResources().getIdentifier("preference_lock_icon_" + i, "id", getActivity().getPackageName());
            ImageView iconIv2 = (ImageView) contentView.findViewById(resId2);
            AnimatorUtil.getLockVibrateAnim(iconIv2, true).start();
         }
      }
   }
}
