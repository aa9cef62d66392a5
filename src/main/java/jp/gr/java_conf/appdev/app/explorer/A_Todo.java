/*
 * Declares an empty public class with no fields or methods.
 */
package jp.gr.java_conf.appdev.app.explorer;

public class A_Todo {}
