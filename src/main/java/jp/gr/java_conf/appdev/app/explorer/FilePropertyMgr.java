/*
 * Declares a nested static FileProperty class that has no members.
 */
package jp.gr.java_conf.appdev.app.explorer;

public class FilePropertyMgr {
    //プロパティ
    static public class FileProperty {
    }
}
