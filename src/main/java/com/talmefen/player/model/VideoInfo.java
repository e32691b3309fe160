/*
 * Serializable result of parsing a video description: media addresses, a title, a background image
 * and its timed sentences.
 */
package com.talmefen.player.model;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class VideoInfo implements Serializable {
    public String url;//视频地址
    public String saudio;//句播放音频地址
    public String eaudio;//全文句播放音频地址
    public String img;//背景图片地址
    public String title;//标题
    /**
     * A LinkedHashMap keeps sentences in parse order, and a repeated time replaces the earlier
     * value but keeps its first position.
     */
    public Map<String, Sentence> sentences = new LinkedHashMap<>();//key:播放句时间点
    public Map<Long, Sentence> position_sentences = new LinkedHashMap<>();//key:播放句进度
}
