/*
 * Serializable holder for one parsed sentence: its time string, text and audio address.
 */
package com.talmefen.player.model;

import java.io.Serializable;

public class Sentence implements Serializable {
    private static final long serialVersionUID = 234742593609585854L;
    public String time;
    public String content;
    public String iaudio;

}
