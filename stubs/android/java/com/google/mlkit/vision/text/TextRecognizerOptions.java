// Stand-in for ML Kit's TextRecognizerOptions: options of the (Latin script) text recognizer.
package com.google.mlkit.vision.text;

public class TextRecognizerOptions {

    private TextRecognizerOptions() {
    }

    public static class Builder {
        public TextRecognizerOptions build() {
            return new TextRecognizerOptions();
        }
    }
}
