// Stand-in for ML Kit's TextRecognition: hands out a TextRecognizer (backed by Tesseract).
package com.google.mlkit.vision.text;

public class TextRecognition {

    public static TextRecognizer getClient(TextRecognizerOptions options) {
        return new TextRecognizer();
    }
}
