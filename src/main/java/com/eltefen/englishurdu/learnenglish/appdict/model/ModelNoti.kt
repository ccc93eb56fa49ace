/*
 * Declares eight private nullable String fields, each starting as null; the class itself declares
 * no methods, constructors with parameters or accessors.
 */
package com.eltefen.englishurdu.learnenglish.appdict.model

class ModelNoti {
    private var type : String? = null
    private var date : String? = null
    private var ques : String? = null
    private var quesWord : String? = null
    private var correct : String? = null
    private var op1 : String? = null
    private var op2 : String? = null
    private var op3 : String? = null
}
