/*
 * Scores a spoken text against a reference sentence as the percentage of reference words that
 * occur in it.
 */
package com.talmefen.player.util;

import java.util.ArrayList;
import java.util.List;

public class CompareUtil {
    public static String speakSentence = null;
    private static List<String> specialSymbols = new ArrayList<String>() {

        {
            add(",");
            add(";");
            add(".");
            add("!");
        }
    };

    public static int getScore(String standard,String speech){
        int result = 0;
        if(standard!=null&&standard.length()>0&&speech != null&&speech.length()>0)
        {
            speech = speech.toLowerCase();
            standard = standard.toLowerCase();
            String[] allwords = standard.replace(" ",",").replace(".",",").replace("!",",").split(",");
            int total = 0;
            int matched = 0;
            for(String words:allwords){
                if (words != null&&words.length()>0) {
                    total++;
                    if(speech.contains(words)){
                        matched++;
                    }
                }
            }
            result = matched*100/total;
        }
        return result;


    }
}
