/*
 * Report holds one report kind and turns it into the Android resource ids a screen needs: a title
 * string, a list-card image, a detail background, an analyze-button background and a set of sample
 * images. Each lookup goes through getType, which maps an unset kind to UNKNOWN, then walks an
 * if-else chain and falls back to a default resource when no branch matches. Two static predicates
 * classify a kind without needing an instance. Parceling stores only the kind, as its ordinal, so
 * the declaration order of Type is part of the parceled format, and subclasses append their own
 * fields after it.
 */
package com.valralin.bxt.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.valralin.bxt.R;

/**
 * Report declares no CREATOR of its own, so the annotation silences the lint check that expects
 * one. Only a subclass that defines a CREATOR, such as ReportDetail, can be rebuilt from a Parcel.
 */
@SuppressLint("ParcelCreator")
public class Report implements Parcelable {
    /**
     * Kinds of report. Their order matters: writeToParcel stores ordinal() and the Parcel
     * constructor restores with values()[n], so inserting, removing or reordering a constant makes
     * previously parceled reports come back as a different kind. UNKNOWN is what getType reports
     * when no kind was set.
     */
    public enum Type {
        EMOTION,
        ATTACHMENT_STYLE,
        CHANGE,
        STABILITY,
        YEAR_END,
        /**
         * POLL has no branch in any lookup here. It gets report_default as its title, and the
         * CHANGE card, detail background, button and sample images.
         */
        POLL,
        /**
         * The numbered variants of YEAR_END, ANNIVERSARY and SEXUAL_FEELING have their own titles
         * and sample images. They have no branch in getCardListImage, getDetailThemeBackground or
         * getAnalyzeBtnBackground, so those methods return the CHANGE resources for them.
         */
        YEAR_END1,
        YEAR_END2,
        YEAR_END3,
        YEAR_END4,
        ANNIVERSARY,
        ANNIVERSARY1,
        ANNIVERSARY2,
        ANNIVERSARY3,
        MOVIE_THERAPY,
        CHEATING,
        SEX_SATISFACTION,
        SEXUAL_FEELING,
        SEXUAL_FEELING1,
        SEXUAL_FEELING2,
        CONVERSATION_PROBLEM,
        LOVE_CONVERSATION,
        LONGTERM,
        LOVE_TYPE,
        CAT_SEX,
        ABILITY_OF_CONFESSION,
        IDEAL_TYPE,
        UNKNOWN;

        /**
         * Builds a fresh array of drawable ids on each call, so a caller may modify the result
         * without affecting later calls. Set sizes differ: most kinds have four images,
         * SEXUAL_FEELING1 and SEXUAL_FEELING2 have five, LONGTERM has three, and
         * ABILITY_OF_CONFESSION and IDEAL_TYPE have two. YEAR_END, ANNIVERSARY and SEXUAL_FEELING
         * return an empty array, so callers must handle length zero. Because Type is an enum,
         * equals here is an identity check.
         */
        public int[] getReportSampleImages() {
            if (equals(EMOTION)) {
                return new int[] {
                        R.drawable.report_detail_sample_emotion_0,
                        R.drawable.report_detail_sample_emotion_1,
                        R.drawable.report_detail_sample_emotion_2,
                        R.drawable.report_detail_sample_emotion_3
                };
            } else if (equals(ATTACHMENT_STYLE)) {
                return new int[] {
                        R.drawable.report_detail_sample_attachment_style_0,
                        R.drawable.report_detail_sample_attachment_style_1,
                        R.drawable.report_detail_sample_attachment_style_2,
                        R.drawable.report_detail_sample_attachment_style_3
                };
            } else if (equals(YEAR_END)) {
                return new int[] {};
            } else if (equals(YEAR_END1)) {
                // Numbered kinds map to resources numbered one lower. YEAR_END1 uses the year_end0
                // images and YEAR_END4 uses year_end3. ANNIVERSARY1 to ANNIVERSARY3 and
                // SEXUAL_FEELING1 to SEXUAL_FEELING2 follow the same offset.
                return new int[] {
                        R.drawable.report_detail_sample_year_end0_0,
                        R.drawable.report_detail_sample_year_end0_1,
                        R.drawable.report_detail_sample_year_end0_2,
                        R.drawable.report_detail_sample_year_end0_3
                };
            } else if (equals(YEAR_END2)) {
                return new int[] {
                        R.drawable.report_detail_sample_year_end1_0,
                        R.drawable.report_detail_sample_year_end1_1,
                        R.drawable.report_detail_sample_year_end1_2,
                        R.drawable.report_detail_sample_year_end1_3
                };
            } else if (equals(YEAR_END3)) {
                return new int[] {
                        R.drawable.report_detail_sample_year_end2_0,
                        R.drawable.report_detail_sample_year_end2_1,
                        R.drawable.report_detail_sample_year_end2_2,
                        R.drawable.report_detail_sample_year_end2_3
                };
            } else if (equals(YEAR_END4)) {
                return new int[] {
                        R.drawable.report_detail_sample_year_end3_0,
                        R.drawable.report_detail_sample_year_end3_1,
                        R.drawable.report_detail_sample_year_end3_2,
                        R.drawable.report_detail_sample_year_end3_3
                };
            } else if (equals(STABILITY)) {
                return new int[] {
                        R.drawable.report_detail_sample_stability_0,
                        R.drawable.report_detail_sample_stability_1,
                        R.drawable.report_detail_sample_stability_2,
                        R.drawable.report_detail_sample_stability_3
                };
            } else if (equals(ANNIVERSARY)) {
                return new int[] {};
            } else if (equals(ANNIVERSARY1)) {
                return new int[] {
                        R.drawable.report_detail_sample_anniversary0_0,
                        R.drawable.report_detail_sample_anniversary0_1,
                        R.drawable.report_detail_sample_anniversary0_2,
                        R.drawable.report_detail_sample_anniversary0_3
                };
            } else if (equals(ANNIVERSARY2)) {
                return new int[] {
                        R.drawable.report_detail_sample_anniversary1_0,
                        R.drawable.report_detail_sample_anniversary1_1,
                        R.drawable.report_detail_sample_anniversary1_2,
                        R.drawable.report_detail_sample_anniversary1_3
                };
            } else if (equals(ANNIVERSARY3)) {
                return new int[] {
                        R.drawable.report_detail_sample_anniversary2_0,
                        R.drawable.report_detail_sample_anniversary2_1,
                        R.drawable.report_detail_sample_anniversary2_2,
                        R.drawable.report_detail_sample_anniversary2_3
                };
            } else if (equals(MOVIE_THERAPY)) {
                return new int[] {
                        R.drawable.report_detail_sample_movie_therapy_0,
                        R.drawable.report_detail_sample_movie_therapy_1,
                        R.drawable.report_detail_sample_movie_therapy_2,
                        R.drawable.report_detail_sample_movie_therapy_3
                };
            } else if (equals(CHEATING)) {
                return new int[] {
                        R.drawable.report_detail_sample_cheating_0,
                        R.drawable.report_detail_sample_cheating_1,
                        R.drawable.report_detail_sample_cheating_2,
                        R.drawable.report_detail_sample_cheating_3
                };
            } else if (equals(SEX_SATISFACTION)) {
                return new int[] {
                        R.drawable.report_detail_sample_sex_satisfaction_0,
                        R.drawable.report_detail_sample_sex_satisfaction_1,
                        R.drawable.report_detail_sample_sex_satisfaction_2,
                        R.drawable.report_detail_sample_sex_satisfaction_3
                };
            } else if (equals(SEXUAL_FEELING)) {
                return new int[] {};
            } else if (equals(SEXUAL_FEELING1)) {
                return new int[] {
                        R.drawable.report_detail_sample_sexual_feeling0_0,
                        R.drawable.report_detail_sample_sexual_feeling0_1,
                        R.drawable.report_detail_sample_sexual_feeling0_2,
                        R.drawable.report_detail_sample_sexual_feeling0_3,
                        R.drawable.report_detail_sample_sexual_feeling0_4
                };
            } else if (equals(SEXUAL_FEELING2)) {
                return new int[]{
                        R.drawable.report_detail_sample_sexual_feeling1_0,
                        R.drawable.report_detail_sample_sexual_feeling1_1,
                        R.drawable.report_detail_sample_sexual_feeling1_2,
                        R.drawable.report_detail_sample_sexual_feeling1_3,
                        R.drawable.report_detail_sample_sexual_feeling1_4
                };
            } else if (equals(CONVERSATION_PROBLEM)) {
                return new int[] {
                        R.drawable.report_detail_sample_conversation_problem_0,
                        R.drawable.report_detail_sample_conversation_problem_1,
                        R.drawable.report_detail_sample_conversation_problem_2,
                        R.drawable.report_detail_sample_conversation_problem_3
                };
            } else if (equals(LOVE_CONVERSATION)) {
                return new int[] {
                        R.drawable.report_detail_sample_love_conversation_0,
                        R.drawable.report_detail_sample_love_conversation_1,
                        R.drawable.report_detail_sample_love_conversation_2,
                        R.drawable.report_detail_sample_love_conversation_3
                };
            } else if (equals(LONGTERM)) {
                return new int[] {
                        R.drawable.report_detail_sample_longterm_0,
                        R.drawable.report_detail_sample_longterm_1,
                        R.drawable.report_detail_sample_longterm_2
                };
            } else if (equals(LOVE_TYPE)) {
                return new int[]{
                        R.drawable.report_detail_sample_love_type_0,
                        R.drawable.report_detail_sample_love_type_1,
                        R.drawable.report_detail_sample_love_type_2,
                        R.drawable.report_detail_sample_love_type_3
                };
            } else if (equals(CAT_SEX)) {
                return new int[]{
                        R.drawable.report_detail_sample_cat_sex_0,
                        R.drawable.report_detail_sample_cat_sex_1,
                        R.drawable.report_detail_sample_cat_sex_2,
                        R.drawable.report_detail_sample_cat_sex_3
                };
            } else if (equals(ABILITY_OF_CONFESSION)) {
                return new int[]{
                        R.drawable.report_detail_sample_ability_of_confession_0,
                        R.drawable.report_detail_sample_ability_of_confession_1
                };
            } else if (equals(IDEAL_TYPE)) {
                return new int[]{
                        R.drawable.report_detail_sample_ideal_type_0,
                        R.drawable.report_detail_sample_ideal_type_1
                };
            } else {
                // Reached by every kind without a branch above, which is CHANGE, POLL and UNKNOWN,
                // so all three show the change sample images.
                return new int[] {
                        R.drawable.report_detail_sample_change_0,
                        R.drawable.report_detail_sample_change_1,
                        R.drawable.report_detail_sample_change_2,
                        R.drawable.report_detail_sample_change_3
                };
            }
        }
    }

    /**
     * The only state Report itself holds. It is null until setType is called, or when the parceled
     * value was -1, and it is read through getType so callers never see null.
     */
    private Type type;

    /**
     * Leaves type null, so until setType runs every lookup answers as it would for UNKNOWN.
     */
    public Report(){
    }

    /**
     * Maps a missing kind to UNKNOWN so the lookup chains can compare with
     * Type.X.equals(getType()) without a null check. As a result, setType(null) reads back as
     * UNKNOWN, not null.
     */
    public Type getType() {
        if (type == null) {
            return Type.UNKNOWN;
        }
        return type;
    }

    /**
     * Returns the string resource id for the report's title. Every kind except POLL and UNKNOWN
     * has its own string, including each numbered variant; those two fall through to
     * report_default. Calling getType again in each branch is harmless because it only reads the
     * field.
     */
    public int getTypeTitle() {
        if (Type.EMOTION.equals(getType())) {
            return R.string.report_emotion;
        } else if (Type.ATTACHMENT_STYLE.equals(getType())) {
            return R.string.report_attachment_style;
        } else if (Type.YEAR_END.equals(getType())) {
            return R.string.report_year_end;
        } else if (Type.YEAR_END1.equals(getType())) {
            return R.string.report_year_end1;
        } else if (Type.YEAR_END2.equals(getType())) {
            return R.string.report_year_end2;
        } else if (Type.YEAR_END3.equals(getType())) {
            return R.string.report_year_end3;
        } else if (Type.YEAR_END4.equals(getType())) {
            return R.string.report_year_end4;
        } else if (Type.CHANGE.equals(getType())) {
            return R.string.report_change;
        } else if (Type.STABILITY.equals(getType())) {
            return R.string.report_stability;
        } else if (Type.ANNIVERSARY.equals(getType())) {
            return R.string.report_anniversary;
        } else if (Type.ANNIVERSARY1.equals(getType())) {
            return R.string.report_anniversary1;
        } else if (Type.ANNIVERSARY2.equals(getType())) {
            return R.string.report_anniversary2;
        } else if (Type.ANNIVERSARY3.equals(getType())) {
            return R.string.report_anniversary3;
        } else if (Type.MOVIE_THERAPY.equals(getType())) {
            return R.string.report_movie_therapy;
        } else if (Type.CHEATING.equals(getType())) {
            return R.string.report_cheating;
        } else if (Type.SEX_SATISFACTION.equals(getType())) {
            return R.string.report_sex_satisfaction;
        } else if (Type.SEXUAL_FEELING.equals(getType())) {
            return R.string.report_sexual_feeling;
        } else if (Type.SEXUAL_FEELING1.equals(getType())) {
            return R.string.report_sexual_feeling1;
        } else if (Type.SEXUAL_FEELING2.equals(getType())){
            return R.string.report_sexual_feeling2;
        } else if (Type.CONVERSATION_PROBLEM.equals(getType())) {
            return R.string.report_conversation_problem;
        } else if (Type.LOVE_CONVERSATION.equals(getType())) {
            return R.string.report_love_conversation;
        } else if (Type.LONGTERM.equals(getType())) {
            return R.string.report_longterm;
        } else if (Type.LOVE_TYPE.equals(getType())) {
            return R.string.report_love_type;
        } else if (Type.CAT_SEX.equals(getType())) {
            return R.string.report_cat_sex;
        } else if (Type.ABILITY_OF_CONFESSION.equals(getType())) {
            return R.string.report_ability_of_confession;
        } else if (Type.IDEAL_TYPE.equals(getType())) {
            return R.string.report_ideal_type;
        }
        return R.string.report_default;
    }

    /**
     * Returns the drawable for the report's card in a list. Only the base kinds have branches. The
     * numbered YEAR_END, ANNIVERSARY and SEXUAL_FEELING variants, CHANGE, POLL and UNKNOWN all get
     * fg_report_change. For example, an ANNIVERSARY2 report shows fg_report_change here, while its
     * title still comes from report_anniversary2.
     */
    public int getCardListImage() {
        if (Type.EMOTION.equals(getType())) {
            return R.drawable.fg_report_emotion;
        } else if (Type.ATTACHMENT_STYLE.equals(getType())) {
            return R.drawable.fg_report_attachstyle;
        } else if (Type.YEAR_END.equals(getType())) {
            return R.drawable.fg_report_yearend;
        } else if (Type.STABILITY.equals(getType())) {
            return R.drawable.fg_report_stability;
        } else if (Type.ANNIVERSARY.equals(getType())) {
            return R.drawable.fg_report_anniversary;
        } else if (Type.MOVIE_THERAPY.equals(getType())) {
            return R.drawable.fg_report_movie_therapy;
        } else if (Type.CHEATING.equals(getType())) {
            return R.drawable.fg_report_cheating;
        } else if (Type.SEX_SATISFACTION.equals(getType())) {
            return R.drawable.fg_report_sex_satisfaction;
        } else if (Type.SEXUAL_FEELING.equals(getType())) {
            return R.drawable.fg_report_sex_sexual_feeling;
        } else if (Type.CONVERSATION_PROBLEM.equals(getType())) {
            return R.drawable.fg_report_conversation_problem;
        } else if (Type.LOVE_CONVERSATION.equals(getType())) {
            return R.drawable.fg_report_love_conversation;
        } else if (Type.LONGTERM.equals(getType())) {
            return R.drawable.fg_report_longterm;
        } else if (Type.LOVE_TYPE.equals(getType())) {
            return R.drawable.fg_report_love_type;
        } else if (Type.CAT_SEX.equals(getType())) {
            return R.drawable.fg_report_cat_sex;
        } else if (Type.ABILITY_OF_CONFESSION.equals(getType())) {
            return R.drawable.fg_report_ability_of_confession;
        } else if (Type.IDEAL_TYPE.equals(getType())) {
            return R.drawable.fg_report_ideal_type;
        }
        return R.drawable.fg_report_change;
    }


    /**
     * Has the same branch set and fallback as getCardListImage and returns the _detail counterpart
     * of each card image. A kind added to one chain but not the other would show its own card but
     * the change-themed detail background, or the reverse.
     */
    public int getDetailThemeBackground() {
        if (Type.EMOTION.equals(getType())) {
            return R.drawable.fg_report_emotion_detail;
        } else if (Type.ATTACHMENT_STYLE.equals(getType())) {
            return R.drawable.fg_report_attachstyle_detail;
        } else if (Type.YEAR_END.equals(getType())) {
            return R.drawable.fg_report_yearend_detail;
        } else if (Type.STABILITY.equals(getType())) {
            return R.drawable.fg_report_stability_detail;
        } else if (Type.ANNIVERSARY.equals(getType())) {
            return R.drawable.fg_report_anniversary_detail;
        } else if (Type.MOVIE_THERAPY.equals(getType())) {
            return R.drawable.fg_report_movie_therapy_detail;
        } else if (Type.CHEATING.equals(getType())) {
            return R.drawable.fg_report_cheating_detail;
        } else if (Type.SEX_SATISFACTION.equals(getType())) {
            return R.drawable.fg_report_sex_satisfaction_detail;
        } else if (Type.SEXUAL_FEELING.equals(getType())) {
            return R.drawable.fg_report_sex_sexual_feeling_detail;
        } else if (Type.CONVERSATION_PROBLEM.equals(getType())) {
            return R.drawable.fg_report_conversation_problem_detail;
        } else if (Type.LOVE_CONVERSATION.equals(getType())) {
            return R.drawable.fg_report_love_conversation_detail;
        } else if (Type.LONGTERM.equals(getType())) {
            return R.drawable.fg_report_longterm_detail;
        } else if (Type.LOVE_TYPE.equals(getType())) {
            return R.drawable.fg_report_love_type_detail;
        } else if (Type.CAT_SEX.equals(getType())) {
            return R.drawable.fg_report_cat_sex_detail;
        } else if (Type.ABILITY_OF_CONFESSION.equals(getType())) {
            return R.drawable.fg_report_ability_of_confession_detail;
        } else if (Type.IDEAL_TYPE.equals(getType())) {
            return R.drawable.fg_report_ideal_type_detail;
        }
        return R.drawable.fg_report_change_detail;
    }

    /**
     * Returns the analyze-button background. Its branch set is that of getCardListImage without
     * SEXUAL_FEELING. So SEXUAL_FEELING, like the numbered variants, CHANGE, POLL and UNKNOWN,
     * gets btn_card_analyze_change.
     */
    public int getAnalyzeBtnBackground() {
        if (Type.EMOTION.equals(getType())) {
            return R.drawable.btn_card_analyze_emotion;
        } else if (Type.ATTACHMENT_STYLE.equals(getType())) {
            return R.drawable.btn_card_analyze_attachstyle;
        } else if (Type.STABILITY.equals(getType())) {
            return R.drawable.btn_card_analyze_stability;
        } else if (Type.ANNIVERSARY.equals(getType())) {
            return R.drawable.btn_card_analyze_anniversary;
        } else if (Type.YEAR_END.equals(getType())) {
            return R.drawable.btn_card_analyze_yearend;
        } else if (Type.MOVIE_THERAPY.equals(getType())) {
            return R.drawable.btn_card_analyze_movie_therapy;
        } else if (Type.CHEATING.equals(getType())) {
            return R.drawable.btn_card_analyze_cheating;
        } else if (Type.SEX_SATISFACTION.equals(getType())) {
            return R.drawable.btn_card_analyze_sex_satisfaction;
        } else if (Type.CONVERSATION_PROBLEM.equals(getType())) {
            return R.drawable.btn_card_analyze_conversation_problem;
        } else if (Type.LOVE_CONVERSATION.equals(getType())) {
            return R.drawable.btn_card_analyze_love_conversation;
        } else if (Type.LONGTERM.equals(getType())) {
            return R.drawable.btn_card_analyze_longterm;
        } else if (Type.LOVE_TYPE.equals(getType())) {
            return R.drawable.btn_card_analyze_love_type;
        } else if (Type.CAT_SEX.equals(getType())) {
            return R.drawable.btn_card_analyze_cat_sex;
        } else if (Type.ABILITY_OF_CONFESSION.equals(getType())) {
            return R.drawable.btn_card_analyze_ability_of_confession;
        } else if (Type.IDEAL_TYPE.equals(getType())) {
            return R.drawable.btn_card_analyze_ideal_type;
        }
        return R.drawable.btn_card_analyze_change;
    }

    /**
     * Stores the kind as given. Null is accepted; it makes getType return UNKNOWN and makes
     * writeToParcel write -1.
     */
    public void setType(Type type) {
        this.type = type;
    }

    /**
     * True for exactly LOVE_TYPE, CAT_SEX, ABILITY_OF_CONFESSION and IDEAL_TYPE. The constant sits
     * on the left of equals, so a null argument gives false instead of throwing. It takes a Type
     * rather than a Report, so callers can ask before any report object exists.
     */
    public static boolean isSurvey(Type type) {
        return (Type.LOVE_TYPE.equals(type)
                || Type.CAT_SEX.equals(type)
                || Type.ABILITY_OF_CONFESSION.equals(type)
                || Type.IDEAL_TYPE.equals(type));
    }

    /**
     * True for exactly MOVIE_THERAPY, SEXUAL_FEELING1, SEXUAL_FEELING2, LOVE_CONVERSATION,
     * LONGTERM and CAT_SEX, and false for null. CAT_SEX is the only kind that is in both this set
     * and isSurvey's set.
     */
    public static boolean disableReload(Type type) {
        return (Type.MOVIE_THERAPY.equals(type)
                || Type.SEXUAL_FEELING1.equals(type)
                || Type.SEXUAL_FEELING2.equals(type)
                || Type.LOVE_CONVERSATION.equals(type)
                || Type.LONGTERM.equals(type)
                || Type.CAT_SEX.equals(type));
    }

    /* Parcelable implementation */

    @Override
    public int describeContents() {
        // Zero, because the parceled form holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes -1 for a null kind and the ordinal otherwise; for example, EMOTION is written as
        // 0 and STABILITY as 3. No ordinal is negative, so -1 marks absence without ambiguity.
        // This int is the first value in the parcel, so subclasses call super first to keep it in
        // front.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
    }

    /**
     * Rebuilds only the kind. A subclass calls this first and then reads its own fields in the
     * order it wrote them.
     */
    protected Report(Parcel in) {
        int tmpType = in.readInt();
        // The 28 constants have ordinals 0 to 27, so any other value except -1 throws
        // ArrayIndexOutOfBoundsException. Reading 27 gives UNKNOWN and -1 gives null, and both
        // make getType return UNKNOWN.
        this.type = tmpType == -1 ? null : Type.values()[tmpType];
    }
}
