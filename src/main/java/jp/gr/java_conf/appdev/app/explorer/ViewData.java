/*
 * Declares an empty data class with no fields or methods.
 */
package jp.gr.java_conf.appdev.app.explorer;

public class ViewData {

}
