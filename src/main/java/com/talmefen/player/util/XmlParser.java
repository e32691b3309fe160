/*
 * Parses XML strings with the DOM API into either a readable text summary of an nlu reply or a
 * VideoInfo holding media addresses and timed sentences. Each call builds its own DocumentBuilder
 * and reads the string's bytes in the platform default charset. Any exception is caught and its
 * stack trace printed, so callers always get a result, though it may be only partly filled.
 */
package com.talmefen.player.util;

import cn.jzvd.JZUtils;

import com.talmefen.player.model.Sentence;
import com.talmefen.player.model.VideoInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XmlParser {
    /**
     * 解析nlu结果
     */
    public static String parseNluResult(String xml) {
        // Parts are appended as each lookup succeeds; a missing tag makes item(0) or getFirstChild
        // null, and the resulting exception is caught, leaving the summary with what was appended
        // before that point.
        StringBuffer sb = new StringBuffer();
        try {
            DocumentBuilderFactory dFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dFactory.newDocumentBuilder();
            Document doc;
            InputStream is = new ByteArrayInputStream(xml.getBytes());
            doc = builder.parse(is);
            Element rootElement = doc.getDocumentElement();
            // Only the first rawtext, the first result and, inside it, the first focus and
            // action/operation are read; later ones are ignored.
            NodeList rawTexts = rootElement.getElementsByTagName("rawtext");
            Element rawText = (Element) rawTexts.item(0);
            sb.append("【识别结果】" + rawText.getFirstChild().getNodeValue());
            sb.append("\n");
            NodeList nLUResults = rootElement.getElementsByTagName("result");
            Element item = (Element) nLUResults.item(0);
            Element focusElement = (Element) item.getElementsByTagName("focus").item(0);
            sb.append("【FOCUS】" + focusElement.getFirstChild().getNodeValue());
            sb.append("\n");
            /** 获取action值 */
            Element actionElement = (Element) item.getElementsByTagName("action").item(0);
            Element operationElement = (Element) actionElement.getElementsByTagName("operation")
                    .item(0);
            sb.append("【ACTION】" + operationElement.getFirstChild().getNodeValue());
            sb.append("\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Appended outside the try, so the raw xml is in the result even when parsing fails at the
        // first step.
        sb.append("【ALL】" + xml);
        return sb.toString();
    }

    /**
     * 解析VideoInfoResult
     */
    public static VideoInfo parseVideoInfoResult(String xml) {
        // Created before parsing, so a failure returns this object with whatever was set so far
        // rather than null.
        VideoInfo videoInfo = new VideoInfo();
        try {
            DocumentBuilderFactory dFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dFactory.newDocumentBuilder();
            Document doc;
            InputStream is = new ByteArrayInputStream(xml.getBytes());
            doc = builder.parse(is);
            Element rootElement = doc.getDocumentElement();
            NodeList urls = rootElement.getElementsByTagName("url");
            NodeList saudios = rootElement.getElementsByTagName("saudio");
            NodeList eaudios = rootElement.getElementsByTagName("eaudio");
            Element urlElement = (Element) urls.item(0);
            Element saudioElement = (Element) saudios.item(0);
            Element eaudioElement = (Element) eaudios.item(0);
            // A missing url, saudio or eaudio element leaves that field null; getTextContent joins
            // all text beneath the element.
            videoInfo.url = urlElement == null ? null : urlElement.getTextContent();
            videoInfo.saudio = saudioElement == null ? null : saudioElement.getTextContent();
            videoInfo.eaudio = eaudioElement == null ? null : eaudioElement.getTextContent();
            NodeList sentencesElements = rootElement.getElementsByTagName("sentences");
            Element sentencesElement = (Element) sentencesElements.item(0);
            // Without a sentences element, sentencesElement is null and parsing ends here through
            // the catch, leaving both maps empty.
            NodeList sentences = sentencesElement.getChildNodes();
            if (sentences != null && sentences.getLength() > 0) {
                for (int i = 0; i < sentences.getLength(); i++) {
                    if (!(sentences.item(i) instanceof Element)) {
                        continue; // the whitespace between sentences
                    }
                    Element sentenceElement = (Element) sentences.item(i);
                    Sentence sentence = new Sentence();
                    // time and content are required: a sentence lacking either, or holding an
                    // empty one, throws and ends the loop, so the sentences already added stay and
                    // the rest are dropped.
                    String time = sentenceElement.getElementsByTagName("time").item(0).getFirstChild().getNodeValue();
                    String content = sentenceElement.getElementsByTagName("content").item(0).getFirstChild().getNodeValue();
                    Element iaudioElement = (Element) sentenceElement.getElementsByTagName("iaudio").item(0);
                    String iaudio = iaudioElement == null ? null : iaudioElement.getTextContent();
                    sentence.time = time;
                    sentence.content = content;
                    sentence.iaudio = iaudio;
                    // Both maps hold the same Sentence object, and a repeated key overwrites the
                    // earlier entry in each map.
                    videoInfo.sentences.put(time, sentence);
                    // The position key is JZUtils.getTimes applied to the same time string.
                    videoInfo.position_sentences.put(JZUtils.getTimes(time), sentence);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videoInfo;
    }

}
