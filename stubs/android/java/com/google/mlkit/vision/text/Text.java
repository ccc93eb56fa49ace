// Stand-in for ML Kit's Text: the text recognized in an image, one line per line of print.
package com.google.mlkit.vision.text;

public class Text {

    private final String text;

    Text(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
