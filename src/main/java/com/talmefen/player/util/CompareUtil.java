package com.talmefen.player.util;

import java.util.ArrayList;
import java.util.List;

public class CompareUtil {
    public static String speeksantence = null;
    private static List<String> Specialsymbols = new ArrayList<String>() {

        {
            add(",");
            add(";");
            add(".");
            add("!");
        }
    };

    public static int getScore(String standard,String spench){
        int result = 0;
        if(standard!=null&&standard.length()>0&&spench != null&&spench.length()>0)
        {
            spench = spench.toLowerCase();
            standard = standard.toLowerCase();
            String[] allwords = standard.replace(" ",",").replace(".",",").replace("!",",").split(",");
            int total = 0;
            int march = 0;
            for(String words:allwords){
                if (words != null&&words.length()>0) {
                    total++;
                    String paddedWords = " "+words + " ";
                    if(spench.contains(words)){
                        march++;
                    }
                }
            }
            result = march*100/total;
        }
        return result;


    }
}
