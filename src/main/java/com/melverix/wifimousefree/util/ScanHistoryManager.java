package com.melverix.wifimousefree.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 扫码历史记录管理器。
 * 负责将扫描结果保存到本地 SharedPreferences，并提供获取历史记录的功能。
 */
public class ScanHistoryManager {
    private static final String PREF_NAME = "scan_history";
    private static final String KEY_LIST = "history_list";
    // 设置最大保存数量，防止列表过长
    private static final int MAX_HISTORY = 50; 

    /**
     * 保存一条扫描记录。
     * @param context 上下文环境
     * @param result 扫描结果字符串
     */
    public static void saveResult(Context context, String result) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        List<String> history = getHistory(context);

        // 第1步：先移除列表中已存在的相同记录
        // 这样做的目的是实现"去重"，防止同一个二维码内容重复出现在列表中
        // 例如：如果之前扫过"ABC"，现在又扫了"ABC"，我们不希望列表里有两个"ABC"
        history.remove(result);

        // 第2步：将新结果添加到最前面 (索引0)
        // 这样做的目的是确保最新的扫描结果总是显示在最顶部
        history.add(0, result);

        // 第3步：管理列表大小，防止无限增长
        // 只保留最近的 MAX_HISTORY 条记录
        if (history.size() > MAX_HISTORY) {
            // 截取列表的前 MAX_HISTORY 个元素，丢弃多余的旧数据
            history = history.subList(0, MAX_HISTORY);
        }

        // 第4步：将更新后的列表转换为 JSON 字符串进行存储
        // 我们使用 Google 的 Gson 库来处理 JSON 的序列化
        String json = new Gson().toJson(history);
        
        // 第5步：异步保存到本地 SharedPreferences
        // 使用 apply() 而不是 commit() 可以让文件写入在后台异步进行，避免阻塞主线程
        prefs.edit().putString(KEY_LIST, json).apply();
    }

    /**
     * 获取所有的扫描历史记录。
     * @param context 上下文环境
     * @return 字符串列表，包含所有历史记录
     */
    public static List<String> getHistory(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // 默认返回一个空的 JSON 数组 "[]"
        String json = prefs.getString(KEY_LIST, "[]");
        // 将 JSON 字符串反序列化为 List<String>
        return new Gson().fromJson(json, new TypeToken<List<String>>(){}.getType());
    }
}
