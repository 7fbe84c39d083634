/*
 * Serves random "ginger talk" lines from pools of Comment objects that are stored as JSON through
 * PrefUtil, seeding a pool from an asset text file when nothing is stored. Each draw removes one
 * comment from its pool and appends it to a paired used pool. When a pool is found empty, its used
 * pool is loaded in its place and cleared, so comments come back only after the pool has run out.
 * Every pool is saved in the {"result": {propertyName: [...]}} shape built by
 * convertCommentPoolMap, which is the shape JSONConvertUtil.convertResultToList is asked to read
 * back. The intro pool is handled apart: it is read in order and is not refilled.
 */
package com.valralin.bxt.business;

import android.content.Context;

import com.google.gson.Gson;
import com.valralin.bxt.BXTException;
import com.valralin.bxt.R;
import com.valralin.bxt.model.Comment;
import com.valralin.bxt.util.FileUtil;
import com.valralin.bxt.util.JSONConvertUtil;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.PrefUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class GingerTalkPoolHandler {

    // LOG
    private static final String TAG = LogUtils.makeLogTag(GingerTalkPoolHandler.class);

    /* ******************************************************************************************
     * GINGER TALK
     *******************************************************************************************/

    public static String getGingerTalkBasePoolFromAssset(Context context, String fileName) {
        // Returns null when the asset can't be read; the failure is only logged.
        try {
            return FileUtil.getFileStringInAsset(context, fileName);
        } catch (Exception e) {
            LogUtils.LOGD(TAG, "set ginger base talk pool fail: " + e.getMessage());
        }
        return null;
    }

    /**
     * Merges commentList into the common pool and returns the text of one of the new comments at
     * random, not one from the older pool. Any failure, including an empty commentList (nextInt(0)
     * throws), gives null.
     */
    public static String setNewGingerTalk(Context context, List<Comment> commentList) {

        try {
            String commentPool = PrefUtil.getGingerTalkPool(context,
                    PrefUtil.GINGER_TALK_POOL);

            // With no stored pool, the asset text becomes the base and the used pool is reset so
            // that stale used entries don't return later.
            if (commentPool == null) {
                commentPool = getGingerTalkBasePoolFromAssset(context, "ginger_common_talk.txt");
                PrefUtil.setGingerTalkPool(context, PrefUtil.GINGER_TALK_USED_POOL, null);
            }

            // Convert CommentPool and retrieve comments
            List<Comment> commentPollList = JSONConvertUtil.convertResultToList(
                    commentPool,
                    PrefUtil.GINGER_TALK_POOL,
                    Comment.class
            );

            commentPollList.addAll(commentList);

            // Save merged comments to SharedPreferences
            String remainCommentPool = new Gson().toJson(convertCommentPoolMap(
                    commentPollList, PrefUtil.GINGER_TALK_POOL));
            PrefUtil.setGingerTalkPool(context, PrefUtil.GINGER_TALK_POOL, remainCommentPool);

            Random random = new Random();
            // nextInt(n) yields 0 to n-1, so with 3 new comments the index is 0, 1 or 2.
            int randomInt = random.nextInt(commentList.size());

            return commentList.get(randomInt).getComment();

        } catch(Exception e) {
            LogUtils.LOGD(TAG, "set new ginger talk pool fail: " + e.getMessage());
        }

        return null;
    }

    public static String getGingerTalk(Context context) {
        return getGingerTalk(context, PrefUtil.GINGER_TALK_POOL, PrefUtil.GINGER_TALK_USED_POOL, "ginger_common_talk.txt", 0);
    }

    public static String getGingerCardReplyTalk(Context context) {
        return getGingerTalk(context, PrefUtil.GINGER_CARD_TALK_POOL, PrefUtil.GINGER_CARD_TALK_USED_POOL, "ginger_card_reply_talk.txt", 0);
    }

    public static String getGingerGreetTalk(Context context) {
        return getGingerTalk(context, PrefUtil.GINGER_TALK_GREET_POOL, PrefUtil.GINGER_TALK_GREET_USED_POOL, "ginger_greet_talk.txt", 0);
    }

    /**
     * On a BXTException the pool is rebuilt from the asset, the used pool is cleared and the draw
     * is retried once. tryCount 0 allows the retry and becomes 1, and a second failure is logged
     * and gives null.
     */
    private static String getGingerTalk(Context context, String targetPropertyName, String usedTargetPropertyName, String assetFileName, int tryCount) {
        try {
            String commentPool = PrefUtil.getGingerTalkPool(context, targetPropertyName);

            if (commentPool == null) {
                commentPool = getGingerTalkBasePoolFromAssset(context, assetFileName);
                PrefUtil.setGingerTalkPool(context, usedTargetPropertyName, null);
            }

            // Convert CommentPool and retrieve comments
            List<Comment> commentList = JSONConvertUtil.convertResultToList(
                    commentPool,
                    targetPropertyName,
                    Comment.class
            );

            // An exhausted pool is refilled from the used pool, which is then cleared. Example:
            // pool [] and used [a, b] means drawing from [a, b], after which used holds only the
            // comment just drawn.
            if (commentList.size() == 0) {
                String usedPool = PrefUtil.getGingerTalkPool(context, usedTargetPropertyName);
                commentList = JSONConvertUtil.convertResultToList(
                        usedPool,
                        targetPropertyName,
                        Comment.class
                );
                PrefUtil.setGingerTalkPool(context, usedTargetPropertyName, null);
            }

            // Get random comment in pool
            Random random = new Random();
            int randomInt = random.nextInt(commentList.size());
            // remove returns the drawn comment and shrinks the list, so the remainder saved below
            // no longer holds it.
            Comment comment = commentList.remove(randomInt);

            // The drawn comment goes into the used pool before the shortened pool is saved.
            setGingerUsedTalk(context, targetPropertyName, usedTargetPropertyName, comment);

            // Save remain comments to SharedPreferences
            String remainCommentPool = new Gson().toJson(convertCommentPoolMap(
                    commentList, targetPropertyName));
            PrefUtil.setGingerTalkPool(context, targetPropertyName, remainCommentPool);

            return comment.getComment();

        } catch(BXTException e) {
            // Post-increment compares the old value, so only the first failure (tryCount 0)
            // triggers a rebuild.
            if (tryCount++ < 1) {
                PrefUtil.setGingerTalkPool(context, targetPropertyName, getGingerTalkBasePoolFromAssset(context, assetFileName));
                PrefUtil.setGingerTalkPool(context, usedTargetPropertyName, null);
                return getGingerTalk(context, targetPropertyName, usedTargetPropertyName, assetFileName, tryCount);
            } else {
                LogUtils.LOGE(TAG, "get ginger talk pool fail: ", e);
            }
        }
        return null;
    }

    /**
     * Appends one comment to the used pool, starting a new list when none is stored. The list is
     * parsed and saved under targetPropertyName, matching how getGingerTalk reads it back.
     * Failures are only logged, so a draw still returns its comment.
     */
    private static void setGingerUsedTalk(Context context, String targetPropertyName, String usedTargetPropertyName, Comment comment) {
        try {
            String commentPool = PrefUtil.getGingerTalkPool(context, usedTargetPropertyName);

            List<Comment> commentList;
            if (commentPool == null) {
                commentList = new ArrayList<>();
            } else {
                // Convert CommentPool and retrieve comments
                commentList = JSONConvertUtil.convertResultToList(
                        commentPool,
                        targetPropertyName,
                        Comment.class
                );
            }

            commentList.add(comment);

            // Save used comments to SharedPreferences
            String remainCommentPool = new Gson().toJson(convertCommentPoolMap(
                    commentList, targetPropertyName));
            PrefUtil.setGingerTalkPool(context, usedTargetPropertyName, remainCommentPool);

        } catch(Exception e) {
            LogUtils.LOGD(TAG, "set new ginger talk pool fail: " + e.getMessage());
        }
    }

    public static String getGingerIntroTalk(Context context) {
        return getGingerIntroTalk(context, 0);
    }

    /**
     * Intro lines are consumed front to back, one per call. Once the stored list is empty, the
     * default string resource is returned every time and the pool is not reseeded from the asset.
     */
    public static String getGingerIntroTalk(Context context, int tryCount) {

        try {
            String commentPool = PrefUtil.getGingerTalkPool(context,
                    PrefUtil.GINGER_TALK_INTRO_POOL);

            if (commentPool == null) {
                commentPool = getGingerTalkBasePoolFromAssset(context, "ginger_intro_talk.txt");
                // Unlike the other pools, the raw asset text is saved at once, so the asset is
                // read only on first use.
                PrefUtil.setGingerTalkPool(context, PrefUtil.GINGER_TALK_INTRO_POOL, commentPool);
            }

            // Convert CommentPool and retrieve comments
            List<Comment> commentList = JSONConvertUtil.convertResultToList(
                    commentPool,
                    PrefUtil.GINGER_TALK_INTRO_POOL,
                    Comment.class
            );

            if (commentList.size() == 0) {
                return context.getString(R.string.intro_ginger_loading_default);
            }

            // Takes the first remaining line, so lines come out in file order.
            Comment comment = commentList.remove(0);

            // Save remain comments to SharedPreferences
            String remainCommentPool = new Gson().toJson(convertCommentPoolMap(
                    commentList, PrefUtil.GINGER_TALK_INTRO_POOL));
            PrefUtil.setGingerTalkPool(context, PrefUtil.GINGER_TALK_INTRO_POOL, remainCommentPool);

            return comment.getComment();

        } catch(BXTException e) {
            LogUtils.LOGD(TAG, "get ginger intro talk pool fail: " + e.getMessage());
        }
        return null;
    }

    /**
     * Wraps the list as {"result": {targetPropertyName: commentList}}. For example, [c1] with key
     * "k" becomes {"result": {"k": [c1]}}.
     */
    public static Map<String, Object> convertCommentPoolMap(List<Comment> commentList, String targetPropertyName) {

        Map<String, Object> commentPool = new HashMap<>();
        commentPool.put(targetPropertyName, commentList);

        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("result", commentPool);

        return resultMap;
    }
}
