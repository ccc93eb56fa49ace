package com.eltefen.englishurdu.learnenglish.appdict.utils;

import androidx.core.content.FileProvider;

/**
 * Generic file provider for handling file uri in the app
 */
public class GenericFileProvider extends FileProvider {

}
