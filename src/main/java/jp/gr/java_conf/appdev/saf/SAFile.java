/*
 * Wraps one file-system entry that is backed either by a java.io.File or by a Storage Access
 * Framework DocumentFile, and forwards each query or operation to whichever backend is set,
 * checking the File first. The identity of an entry is a string id: the absolute path for File
 * entries and the URI string for DocumentFile entries. Equality, ancestry, ordering and
 * persistence all work on that id. Listing, lookup and creation return new SAFile objects for
 * children, so walking a tree is a chain of listFiles or getSubPath calls that starts at a
 * directory instance. Comparators order listings by name, size or modification time with folders
 * first, and serialize stores or restores the backend under two keys in a Serializer section.
 */
package jp.gr.java_conf.appdev.saf;

import android.content.Context;
import android.net.Uri;
import android.support.v4.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jp.gr.java_conf.appdev.app.explorer.AppData;
import jp.gr.java_conf.appdev.app.explorer.AppStatic;
import jp.gr.java_conf.appdev.app.explorer.ViewFolder;
import jp.gr.java_conf.appdev.app.explorer.Funcs;
import jp.gr.java_conf.appdev.tools.Serializer;
import jp.gr.java_conf.appdev.tools.ToolDbg;

/**
 * ファイル / SAF オブジェクト
 */
public class SAFile {

  public static final String SEPARATOR = "/";

  //--------------------------------
  // フィールド
  //--------------------------------
  private DocumentFile mDocFile = null; // SAFオブジェクト
  /**
   * Every forwarding method tests mFile before mDocFile, so when both are set the File wins and
   * mDocFile is consulted only while mFile is null.
   */
  private File         mFile    = null; // ファイルオブジェクト

  //--------------------------------
  // 構築/破棄
  //--------------------------------
  /**
   * コンストラクタ
   *
   */
  public SAFile() {
  }

  /**
   * コンストラクタ
   *
   */
  public SAFile(Context context, String filepath) {
    setStringId(context, filepath);
  }

  /**
   * コンストラクタ
   *
   */
  public SAFile(DocumentFile docfile) {
    setDocFile(docfile);
  }

  /**
   * コンストラクタ
   *
   */
  public SAFile(File file) {
    setFile(file);
  }

  /**
   * コンストラクタ
   *
   */
  public SAFile(SAFile data) {
    // Copies only the references, so both objects then point at the same File or DocumentFile
    // instance.
    copy(data);
  }

  //--------------------------------
  // メソッド
  //--------------------------------
  /**
   * SAF 取得
   *
   */
  public DocumentFile getDocFile() {
    return mDocFile;
  }

  /**
   * ファイル 取得
   *
   */
  public File getFile() {
    return mFile;
  }

  /**
   * SAF 設定
   *
   */
  public void setDocFile(DocumentFile t) {
    mDocFile = t;
  }

  /**
   * ファイル 設定
   *
   */
  public void setFile(File t) {
    mFile = t;
  }

  /**
   * コピー
   *
   */
  public void copy(SAFile data) {
    // Releasing first means a null source leaves this object empty instead of keeping its previous
    // backend.
    release();
    if (data != null) {
      setDocFile(data.getDocFile());
      setFile(data.getFile());
    }
  }

  /**
   * 解放
   *
   */
  public void release() {
    setDocFile(null);
    setFile(null);
  }

  /**
   * ディレクトリか
   *
   */
  public boolean isDirectory() {
    boolean ret = false;

    // The pattern used by the queries below: use the File if present, else the DocumentFile, else
    // return the default (false here) when no backend is set.
    if (getFile() != null) {
      ret = getFile().isDirectory();
    } else {
      if (getDocFile() != null) {
        ret = getDocFile().isDirectory();
      }
    }
    return ret;
  }

  /**
   * ファイルか
   *
   */
  public boolean isFile() {
    boolean ret = false;

    if (getFile() != null) {
      ret = getFile().isFile();
    } else {
      if (getDocFile() != null) {
        ret = getDocFile().isFile();
      }
    }
    return ret;
  }

  /**
   * 存在するか
   *
   */
  public boolean exists() {
    boolean ret = false;

    if (getFile() != null) {
      ret = getFile().exists();
    } else {
      if (getDocFile() != null) {
        ret = getDocFile().exists();
      }
    }
    return ret;
  }

  /**
   * 読み取り可能か
   *
   */
  public boolean canRead() {
    boolean ret = false;

    if (getFile() != null) {
      ret = getFile().canRead();
    } else {
      if (getDocFile() != null) {
        ret = getDocFile().canRead();
      }
    }
    return ret;
  }

  /**
   * 書き込み可能か
   *
   */
  public boolean canWrite() {
    boolean ret = false;

    if (getFile() != null) {
      ret = getFile().canWrite();
    } else {
      if (getDocFile() != null) {
        ret = getDocFile().canWrite();
      }
    }
    return ret;
  }

  /**
   * 最終更新時
   *
   */
  public long lastModified() {
    // Milliseconds since the epoch from either backend, or 0 when no backend is set.
    long ret = 0;

    if (getFile() != null) {
      ret = getFile().lastModified();
    } else {
      if (getDocFile() != null) {
        ret = getDocFile().lastModified();
      }
    }
    return ret;
  }

  /**
   * 最終更新時間を設定 (SAF では設定できない)
   *
   */
  public boolean setLastModified(long time) {
    boolean ret = false;

    // Only the File backend supports this, so a DocumentFile-backed entry always returns false
    // without touching the document.
    if (getFile() != null) {
      ret = getFile().setLastModified(time);
    }
    return ret;
  }

  /**
   * ファイル名
   *
   */
  public String getName() {
    String ret = null;

    if (getFile() != null) {
      ret = getFile().getName();
    } else {
      if (getDocFile() != null) {
        ret = getDocFile().getName();
      }
    }
    return ret;
  }

  /**
   * バイト数を取得し返す
   *
   */
  public long length() {
    long ret = 0;

    if (getFile() != null) {
      ret = getFile().length();
    } else {
      if (getDocFile() != null) {
        ret = getDocFile().length();
      }
    }
    return ret;
  }

  /**
   * SAF用URI取得
   *
   */
  public Uri getUri() {
    Uri ret = null;

    if (getFile() != null) {
      // A File-backed entry has no content URI here; only DocumentFile entries yield one.
      ret = null;
    } else {
      if (getDocFile() != null) {
        ret = getDocFile().getUri();
      }
    }
    return ret;
  }

  /**
   * 削除
   *
   */
  public boolean delete() {
    boolean ret = false;

    if (getFile() != null) {
      // File.delete fails on a directory that still has entries, which is why deleteAll empties
      // directories first.
      ret = getFile().delete();
    } else {
      if (getDocFile() != null) {
        ret = getDocFile().delete();
      }
    }
    return ret;
  }

  /**
   * 全削除
   *
   */
  public boolean deleteAll() {
    // Deletes the contents and then the entry itself.
    return deleteAll(true);
  }

  /**
   * 全削除
   *
   */
  public boolean deleteAll(boolean b) {
    // With b false the directory is emptied but kept. Children are always removed whole with
    // deleteAll(true), and hidden entries are included. The first failing child or any exception
    // returns false at once, and entries deleted before it stay deleted. A null listing, for an
    // empty or unreadable directory, falls through straight to the final step.
    do {
      if (isDirectory()) {
        ArrayList<SAFile> flist = listFiles(true, false);
        if (flist != null) {
          try {
            for (SAFile f : flist) {
              if (f == null) return false;
              if (!f.deleteAll(true)) return false;
            }
          } catch (Exception e) {
            return false;
          }
          break;
        }
      }
    } while (false);
    if (b) {
      return delete();
    } else {
      return true;
    }
  }

  /**
   * リネーム
   *
   */
  public boolean renameTo(String display_name) {
    boolean ret = false;

    if (getFile() != null) {
      try {
        // The new name is resolved in the same parent directory, so this is a rename in place, not
        // a move; any exception leaves the result false.
        File t_parent = getFile().getParentFile();
        File t_file   = new File(t_parent, display_name);
        ret = getFile().renameTo(t_file);
      } catch (Exception e) {
      }
    } else {
      if (getDocFile() != null) {
        // The DocumentFile backend renames through its provider, and the wrapped reference is kept
        // as it is.
        ret = getDocFile().renameTo(display_name);
      }
    }
    return ret;
  }

  /**
   * 親ディレクトリ取得
   *
   */
  public SAFile getParent() {
    // Returns null when the backend reports no parent, for example at a file-system root.
    SAFile ret = null;

    if (getFile() != null) {
      File t_parent = getFile().getParentFile();
      if (t_parent != null) {
        ret = new SAFile(t_parent);
      }
    } else {
      if (getDocFile() != null) {
        DocumentFile t_parent = getDocFile().getParentFile();
        if (t_parent != null) {
          ret = new SAFile(t_parent);
        }
      }
    }
    return ret;
  }

  /**
   * 親フォルダか
   *
   */
  public boolean isSubFolder(SAFile f) {
    // Despite the name, checks whether this directory is f itself or an ancestor of f. It walks f
    // up through getParent and compares ids case-insensitively. Example: this "/sdcard/a" and f
    // "/sdcard/a/b" → "/sdcard/a/b" does not match, its parent "/sdcard/a" does, so the result is
    // true.
    boolean ret = false;

    do {
      if (f == null) {
        break;
      }
      if (!isSameType(f)) {
        break;
      }
      if (!isDirectory()) {
        break;
      }
      if (!f.isDirectory()) {
        break;
      }

      String id1 = getStringId();
      if (id1 == null) {
        break;
      }

      for (;;) {
        String id2 = f.getStringId();
        if (id2 == null) {
          break;
        }

        if (id1.compareToIgnoreCase(id2) == 0) {
          ret = true;
          break;
        }

        // Only the local parameter is reassigned; the caller's reference is unchanged.
        if ((f = f.getParent()) == null) {
          break;
        }
      }
    } while (false);
    return ret;
  }

  /**
   * 同じタイプか
   *
   */
  public boolean isSameType(SAFile f) {
    // The check is driven by f's backend: a File-backed f needs this to have a File, and a
    // DocumentFile-backed f needs this to have a DocumentFile. An f with neither backend gives
    // false.
    boolean ret = false;
    if (f != null) {
      if (f.getFile() != null) {
        ret = (getFile() != null);
      } else {
        if (f.getDocFile() != null) {
          ret = (getDocFile() != null);
        }
      }
    }
    return ret;
  }

  /**
   * ファイル一覧取得
   *
   */
  public ArrayList<SAFile> listFiles(boolean b_hidden, boolean b_sort) {

    // Includes hidden entries only when b_hidden is set; the result is null rather than empty when
    // nothing is listed.
    return listFiles(b_hidden, b_sort, 0, 0);
  }

  /**
   * ファイル一覧取得
   *
   */
  public ArrayList<SAFile> listFiles(boolean b_hidden, boolean b_sort, int i_sort_type, int i_sort_dir) {

    ArrayList<SAFile> ret = null;
    {
      do {
        // A non-directory, or an object with no backend, yields null.
        if (!isDirectory()) {
          break;
        }

        ArrayList<SAFile> p_flist = new ArrayList<SAFile>();
        // With b_hidden and no sort, every entry is added unfiltered. On the path below, File
        // listings skip hidden entries unless b_hidden is set, and DocumentFile entries are never
        // filtered.
        if (b_hidden && (!b_sort)) {
          if (getFile() != null) {
            File[] files = getFile().listFiles();
            if ((files != null) && (files.length > 0)) {
              for (int i = 0; i < files.length; i++) {
                p_flist.add(new SAFile(files[i]));
              }
              ret = p_flist;
            }
            break;
          }

          if (getDocFile() != null) {
            DocumentFile[] files = getDocFile().listFiles();
            if ((files != null) && (files.length > 0)) {
              for (int i = 0; i < files.length; i++) {
                p_flist.add(new SAFile(files[i]));
              }
              ret = p_flist;
            }
            break;
          }
        }

        if (getFile() != null) {
          File[] files = getFile().listFiles();
          if ((files != null) && (files.length > 0)) {
            for (int i = 0; i < files.length; i++) {
              if (b_hidden || (!files[i].isHidden())) {
                p_flist.add(new SAFile(files[i]));
              }
            }
            ret = p_flist;
          }
        } else {
          if (getDocFile() != null) {
            DocumentFile[] files = getDocFile().listFiles();
            if ((files != null) && (files.length > 0)) {
              for (int i = 0; i < files.length; i++) {
                p_flist.add(new SAFile(files[i]));
              }
              ret = p_flist;
            }
          }
        }

        // An empty list becomes null, so callers must test for null rather than size. Example:
        // with b_hidden false, a File directory that holds only hidden entries builds an empty
        // list here and returns null.
        if (ret != null) {
          if (ret.size() > 0) {
          } else {
            ret = null;
          }
        }
      } while (false);
    }
    return ret;
  }

  /**
   * ファイル一覧取得＆ソート
   *
   */
  public ArrayList<ViewFolder.ItemBean> listFiles(AppData data, ViewFolder vfolder, boolean b_hidden, boolean b_sort, int i_sort_type, int i_sort_dir) {

    // Same listing rules as the SAFile overload, but each entry is wrapped as an ItemBean by
    // vfolder, which must be non-null. The result may be sorted with SAFileDataComparator2, which
    // reads the cancel flag from data.
    ArrayList<ViewFolder.ItemBean> ret = null;
    {
      do {
        if (!isDirectory()) {
          break;
        }

        ArrayList<ViewFolder.ItemBean> p_flist = vfolder.createItemBeanList();
        if (b_hidden && (!b_sort)) {
          if (getFile() != null) {
            File[] files = getFile().listFiles();
            if ((files != null) && (files.length > 0)) {
              for (int i = 0; i < files.length; i++) {
                p_flist.add(vfolder.createItemBean(new SAFile(files[i])));
              }
              ret = p_flist;
            }
            break;
          }

          if (getDocFile() != null) {
            DocumentFile[] files = getDocFile().listFiles();
            if ((files != null) && (files.length > 0)) {
              for (int i = 0; i < files.length; i++) {
                p_flist.add(vfolder.createItemBean(new SAFile(files[i])));
              }
              ret = p_flist;
            }
            break;
          }
        }

        if (getFile() != null) {
          File[] files = getFile().listFiles();
          if ((files != null) && (files.length > 0)) {
            for (int i = 0; i < files.length; i++) {
              if (b_hidden || (!files[i].isHidden())) {
                p_flist.add(vfolder.createItemBean(new SAFile(files[i])));
              }
            }
            ret = p_flist;
          }
        } else {
          if (getDocFile() != null) {
            DocumentFile[] files = getDocFile().listFiles();
            if ((files != null) && (files.length > 0)) {
              for (int i = 0; i < files.length; i++) {
                p_flist.add(vfolder.createItemBean(new SAFile(files[i])));
              }
              ret = p_flist;
            }
          }
        }

        if (ret != null) {
          if (ret.size() > 0) {

            // ソートする
            if (b_sort) {
              try {
                // Cancelling makes the comparator throw. The exception is logged and the list is
                // still returned, possibly not in sorted order.
                Collections.sort(ret, new SAFileDataComparator2(i_sort_type, i_sort_dir, data));
              } catch (Exception e) {
                ToolDbg.logout("Exception sort " + e);
              }
            }
          } else {
            ret = null;
          }
        }
      } while (false);
    }
    return ret;
  }

  /**
   * ファイルデータを比較＆ソート
   *
   */
  public int CompareFile(SAFile f, int i_sort_type, int i_sort_dir) {

    int ret = 0;
    {
      do {
        if (f == null) {
          break;
        }
        if (!isSameType(f)) {
          break;
        }

        // Only SORTDIR_DESCEND reverses the order; any other value sorts ascending. The
        // folder-before-file result is never negated, so folders lead in both directions. An
        // unknown sort type or mismatched backends give 0.
        boolean b_sort_dir = (i_sort_dir == AppStatic.SORTDIR_DESCEND);
        switch (i_sort_type) {
          case AppStatic.SORTTYPE_FNAME: // ファイル名
            // Two folders or two files are ordered by case-insensitive id. A folder against a file
            // gives -1 when this is the folder, and this is not reversed for descending order.
            if (isDirectory() == f.isDirectory()) {
              String name1 = getStringId();
              String name2 = f.getStringId();
              if ((name1 != null) && (name2 != null)) {
                ret = name1.compareToIgnoreCase(name2); // 大文字小文字を区別しない
                if (b_sort_dir) {
                  ret *= -1;
                }
              }
            } else {
              ret = isDirectory() ? -1 : 1;
            }
            break;
          case AppStatic.SORTTYPE_FILESIZE: // 容量
            // Two files are ordered by byte length. Two folders fall back to their ids, since
            // folder lengths carry no useful size. A mixed pair puts the folder first. Example:
            // 100 bytes against 2048 bytes gives -1 ascending and 1 descending.
            if (isFile() && f.isFile()) {
              long sz1 = length();
              long sz2 = f.length();
              // A three-way test is used instead of subtraction because the difference of two
              // longs can overflow an int.
              ret = (sz1 < sz2) ? -1 : (sz1 > sz2) ? 1 : 0;
              if (b_sort_dir) {
                ret *= -1;
              }
            } else if (isDirectory() && f.isDirectory()) {
              // ディレクトリはファイル名でソート
              String name1 = getStringId();
              String name2 = f.getStringId();
              if ((name1 != null) && (name2 != null)) {
                ret = name1.compareToIgnoreCase(name2); // 大文字小文字を区別しない
                if (b_sort_dir) {
                  ret *= -1;
                }
              }
            } else {
              ret = isDirectory() ? -1 : 1;
            }
            break;
          case AppStatic.SORTTYPE_LASTMODIFIED: // 日時
            if (isDirectory() == f.isDirectory()) {
              // Entries of the same kind are ordered by modification time, so ascending puts the
              // oldest first.
              long d1 = lastModified();
              long d2 = f.lastModified();
              ret = (d1 < d2) ? -1 : (d1 > d2) ? 1 : 0;
              if (b_sort_dir) {
                ret *= -1;
              }
            } else {
              ret = isDirectory() ? -1 : 1;
            }
            break;
        }
      } while (false);
    }
    return ret;
  }

  /**
   * ファイルデータを比較＆ソート (ディレクトリ優先)
   *
   */
  public int Compare(SAFile f) {

    // Fixed ascending, folder-first, case-insensitive name order, with no direction or sort-type
    // choice. It returns 0 for null, for mixed backends or when either id is missing.
    int ret = 0;
    {
      do {
        if (f == null) {
          break;
        }
        if (!isSameType(f)) {
          break;
        }

        if (isDirectory() == f.isDirectory()) {
          String name1 = getStringId();
          String name2 = f.getStringId();
          if ((name1 != null) && (name2 != null)) {
            ret = name1.compareToIgnoreCase(name2); // 大文字小文字を区別しない
          }
        } else {
          ret = isDirectory() ? -1 : 1;
        }
      } while (false);
    }
    return ret;
  }

  /**
   * 文字数を比較
   *
   */
  public int compLength(SAFile f) {
    // Orders by id length with the longest first: it returns 1 when this id is shorter. Example:
    // "/a" against "/a/b/c" gives 1, so the deeper path sorts ahead; ids of equal length give 0.
    int ret = 0;
    {
      do {
        if (f == null) {
          break;
        }
        if (!isSameType(f)) {
          break;
        }

        String name1 = getStringId();
        String name2 = f.getStringId();
        if ((name1 != null) && (name2 != null)) {
          if (name1.length() < name2.length()) {
            ret = 1;
          } else if (name1.length() > name2.length()) {
            ret = -1;
          }
        }
      } while (false);
    }
    return ret;
  }

  /**
   * 同じファイルか
   *
   */
  public boolean equals(SAFile f) {
    // Overloads rather than overrides Object.equals, so collections and hashing do not use it.
    // Unlike isSubFolder and Compare, it compares ids case-sensitively.
    boolean ret = false;
    {
      do {
        if (f == null) {
          break;
        }
        if (!isSameType(f)) {
          break;
        }

        String name1 = getStringId();
        String name2 = f.getStringId();
        if ((name1 != null) && (name2 != null)) {
          ret = name1.equals(name2);
        }
      } while (false);
    }
    return ret;
  }

  /**
   * フォルダ作成
   *
   */
  public SAFile createFolders(String paths) {

    SAFile ret = null;
    do {
      if (!Funcs.checkStr(paths)) break;
      if (!isDirectory()) break;

      //--------------------------------
      // ディレクトリ作成
      //--------------------------------
      String[] ids = paths.split("/");
      if (ids == null) break;

      SAFile p = this;
      for (String id : ids) {
        if (p == null) break;
        if (Funcs.checkStr(id)) {
          // Each level must be newly created. For a File backend, mkdir fails on an existing
          // folder, p becomes null, the loop stops and the result is null. If no segment is
          // non-empty, the result is this object.
          p = p.createFolder(id);
        }
      }
      ret = p;
    } while (false);
    return ret;
  }

  /**
   * フォルダ作成
   *
   */
  private SAFile createFolder(String display_name) {

    // Creates exactly one child folder and returns it; the result is null on a blank name, on a
    // non-directory, or when creation fails or throws.
    SAFile ret = null;
    do {
      if (!Funcs.checkStr(display_name)) break;
      if (!isDirectory()) break;

      if (getFile() != null) {
        try {
          File t_folder = new File(getFile(), display_name);
          if (t_folder != null) {
            if (t_folder.mkdir()) {
              ret = new SAFile(t_folder);
            }
          }
        } catch (Exception e) {
        }
      } else if (getDocFile() != null) {
        DocumentFile t_folder = null;
        try {
          t_folder = getDocFile().createDirectory(display_name);
        } catch (Exception e) {
        }
        if (t_folder != null) {
          ret = new SAFile(t_folder);
        }
      }
    } while (false);
    return ret;
  }

  /**
   * フォルダ作成＆ファイル作成
   *
   */
  public SAFile createFolderFile(String paths) {

    SAFile ret = null;
    do {
      if (!Funcs.checkStr(paths)) break;
      if (!isDirectory()) break;

      //--------------------------------
      // ディレクトリ作成＆ファイル作成
      //--------------------------------
      String[] ids = paths.split("/");

      // ファイルかフォルダが判断するためファイルの箇所を調べる
      int i     = -1;
      // Index of the last non-empty segment, which names the file; every earlier non-empty segment
      // is a folder. Example: "dir1/dir2/song.mp3" gives s_idx 2.
      int s_idx = -1;
      for (String id : ids) {
        i++;
        if (Funcs.checkStr(id)) {
          s_idx = i;
        }
      }
      // A path made only of slashes has no file name, so nothing is created.
      if (s_idx < 0) break;

      // 作成開始
      SAFile p = this;
      for (int idx = 0; idx < ids.length; idx++) {
        if (p == null) break;

        String id = ids[idx];
        if (Funcs.checkStr(id)) {

          if (s_idx == idx) { // ファイル
            SAFile fp = p.getSubPath(id); // 同名のファイルが存在するかどうか
            if (fp != null) {
              // An existing file with the target name makes the result null instead of being
              // overwritten.
              if (fp.isFile()) {
                // 既にファイルが存在した
                break;
              }
            }
            ret = p.createFile(id);
            break;
          } else { // ディレクトリ

            // 次を作成するフォルダオブジェクトを取得
            // 既に存在するディレクトリはそれを利用
            SAFile fp = p.getSubPath(id); // 同名のディレクトリが存在するかどうか
            if (fp != null) {
              // A same-named non-directory is discarded, so the code tries to create a folder with
              // that name. If creation fails, p becomes null and the loop stops with a null
              // result.
              if (!fp.isDirectory()) { // ディレクトリがない
                fp = null;
              }
            }
            if (fp == null) {
              fp = p.createFolder(id);
            }
            p = fp;
          }
        }
      }
    } while (false);
    return ret;
  }

  /**
   * ファイル作成
   *
   */
  public SAFile createFile(String display_name) {

    // Returns null if this is not a directory or the name is blank. For a File backend it also
    // returns null when the file already exists, because createNewFile then returns false.
    SAFile ret = null;
    do {
      if (!isDirectory()) break;
      if (!Funcs.checkStr(display_name)) break;

      if (getFile() != null) {
        try {
          File t_file = new File(getFile(), display_name);
          if (t_file != null) {
            if (t_file.createNewFile()) {
              ret = new SAFile(t_file);
            }
          }
        } catch (Exception e) {
        }
      } else {
        // Passes an empty MIME type with the display name to the DocumentFile backend.
        DocumentFile t_file = getDocFile().createFile("", display_name);
        if (t_file != null) {
          ret = new SAFile(t_file);
        }
      }
    } while (false);
    return ret;
  }

  /**
   * サブパスを取得
   *
   */
  public SAFile getSubPath(String display_name) {

    // Looks up only a direct child by exact name and never creates anything; null means the child
    // is absent, the name is blank or this is not a directory.
    SAFile ret = null;
    do {
      if (!Funcs.checkStr(display_name)) break;
      if (!isDirectory()) break;

      if (getFile() != null) {
        File t_path1 = new File(getFile(), display_name); // getFile()/display_name が存在するかどうかを調べる
        if (t_path1.exists()) {
          SAFile p = new SAFile(t_path1);
          if (p != null) {
            ret = p;
          }
        }
      } else {
        if (getDocFile() != null) {
          DocumentFile t_path2 = null;
          try {
            // Exceptions thrown by findFile are swallowed and treated as "not found".
            t_path2 = getDocFile().findFile(display_name); // getDocFile()/display_name が存在するかどうかを調べる
          } catch (Exception e) {
          }
          if (t_path2 != null) {
            ret = new SAFile(t_path2);
          }
        }
      }
    } while (false);
    return ret;
  }

  /**
   * 出力ストリーム取得
   *
   */
  public OutputStream openOutputStream(Context context) {

    // Requires an existing file and never creates one. The caller owns the returned stream and
    // must close it. For a File backend, FileOutputStream truncates the existing contents.
    OutputStream ret = null;
    {
      do {
        if (context == null) break;

        if (!isFile()) {
          break;
        }

        if (!exists()) {
          break;
        }

        if (getFile() != null) {
          FileOutputStream fos = null;
          try {
            fos = new FileOutputStream(getFile());
          } catch (Exception e) {
          }
          if (fos != null) {
            ret = fos;
          }
        } else {
          if (getDocFile() != null) {
            OutputStream os = null;
            try {
              os = context.getContentResolver().openOutputStream(getDocFile().getUri());
            } catch (Exception e) {
            }
            if (os != null) {
              ret = os;
            }
          }
        }
      } while (false);
    }
    return ret;
  }

  /**
   * 入力ストリーム取得
   *
   */
  public InputStream openInputStream(Context context) {

    // Returns null if context is null, if the entry is not a file or if opening fails; the caller
    // must close the returned stream.
    InputStream ret = null;
    {
      do {
        if (context == null) break;

        if (!isFile()) {
          break;
        }

        if (getFile() != null) {
          FileInputStream fis = null;
          try {
            fis = new FileInputStream(getFile());
          } catch (Exception e) {
          }
          if (fis != null) {
            ret = fis;
          }
        } else {
          if (getDocFile() != null) {
            InputStream is = null;
            try {
              is = context.getContentResolver().openInputStream(getDocFile().getUri());
            } catch (Exception e) {
            }
            if (is != null) {
              ret = is;
            }
          }
        }
      } while (false);
    }
    return ret;
  }

  /**
   * シリアライズ
   *
   * @param is_read ファイルを読み込む時true 書き込む時false
   * @param filepath ファイル名
   * @param b_release 読み込む時 読み込み前にデータを解放するか
   *
   */
  private boolean serialize(Context context, boolean is_read, String filepath, boolean b_release) {

    // The serializer is closed only when open succeeded; a failed open returns false without
    // calling the other overload.
    boolean is_ok = false;
    Serializer serializer = new Serializer(context);
    if (serializer.open(is_read, filepath)) {

      is_ok = serialize(context, serializer, 0, b_release);
      serializer.close();
    }
    return is_ok;
  }

  /**
   * シリアライズ
   *
   * @param serializer シリアライザ (読み込み/書き込み)
   * @param propid プロパティＩＤ
   * @param b_release 読み込む時 読み込み前にデータを解放するか
   *
   */
  public boolean serialize(Context context, Serializer serializer, int propid, boolean b_release) {

    do {
      if (serializer == null) break;

      // Each object is stored in its own section named "saf" plus propid, e.g. propid 3 gives
      // "saf3". Several entries can therefore share one serializer if they use distinct propids.
      String key = "saf" + propid;
      serializer.in(key);
      {
        if (serializer.isRead()) {
          // Without b_release, a read that finds both strings blank leaves the current backend
          // untouched.
          if (b_release) {
            release();
          }

          String uri_str  = serializer.getStr("doctype_uri", null);
          String file_str = serializer.getStr("abspath", null);

          // The path takes priority over the URI, which matches the write side storing an empty
          // string for whichever key is unused.
          if (Funcs.checkStr(file_str)) {
            setFile(new File(file_str));
          } else if (Funcs.checkStr(uri_str)) {
            setDocFile(uriStrToDocFile(context, uri_str));
          }
        } else {
          // If neither backend is set, no keys are written, but the section is still opened,
          // closed and reported as success.
          if (getFile() != null) {
            String file_str = getFile().getAbsolutePath();
            String uri_str  = "";
            serializer.putStr("abspath", file_str);
            serializer.putStr("doctype_uri", uri_str);
          } else if (getDocFile() != null) {
            String uri_str  = getDocFile().getUri().toString();
            String file_str = "";
            serializer.putStr("abspath", file_str);
            serializer.putStr("doctype_uri", uri_str);
          }
        }
      }
      serializer.out();
      return true;

    } while (false);
    // Reached only when serializer is null.
    return false;
  }

  //--------------------------------
  // スタティック メソッド
  //--------------------------------
  /**
   * SAF を uriString から取得
   *
   */
  private static DocumentFile uriStrToDocFile(Context context, String uri_str) {

    // Builds a single-document DocumentFile from the URI; the result is null for a blank string or
    // on any exception.
    DocumentFile ret = null;
    do {
      if (!Funcs.checkStr(uri_str)) break;

      try {
        DocumentFile t_f = DocumentFile.fromSingleUri(context, Uri.parse(uri_str));
        if (t_f != null) {
          ret = t_f;
        }
      } catch(Exception e) {
      }
    } while (false);
    return ret;
  }

  /**
   * SAF を uriString から取得 (p_file を起点にサブパスをたどって取得する)
   *
   */
  public static DocumentFile uriStrToDocFile(SAFile p_file, String uri_str) {

    // Resolves a URI to a DocumentFile by walking down from p_file, which must be non-null because
    // it is dereferenced first. Both strings are URL-decoded as UTF-8, which also turns '+' into a
    // space. The URI must begin with p_file's decoded id, and the remainder is followed one
    // segment at a time through getSubPath.
    DocumentFile ret = null;
    do {
      if (p_file.getDocFile() == null) break;
      if (!Funcs.checkStr(uri_str)) break;

      {
        String uri_str2 = null;
        try {
          uri_str2 = URLDecoder.decode(uri_str, "UTF-8");
        } catch (Exception e) {
          break;
        }

        String root = p_file.getStringId();
        if (Funcs.checkStr(root)) {
          String root2 = null;
          try {
            root2 = URLDecoder.decode(root, "UTF-8");
          } catch (Exception e) {
            break;
          }

          do {
            if (uri_str2.indexOf(root2) != 0) {
              break;
            }

            // Example: if the root decodes to R and the URI decodes to R + "/a/b.mp3", the
            // remainder "/a/b.mp3" splits into "", "a" and "b.mp3"; the empty segment is skipped
            // and the other two are looked up in turn. An exact match returns p_file's own
            // DocumentFile.
            String tmp = uri_str2.substring(root2.length());
            if (!Funcs.checkStr(tmp)) {
              ret = p_file.getDocFile();
              break;
            }
            String[] dirs = tmp.split("/");
            if (!((dirs != null) && (dirs.length > 0))) {
              break;
            }

            int i = 0;
            for (i = 0; i < dirs.length; i++) {
              if (p_file == null) {
                break;
              }
              String uri_dir = dirs[i];

              if (Funcs.checkStr(uri_dir)) {
                // A missing segment sets p_file to null, which stops the walk and leaves the
                // result null.
                p_file = p_file.getSubPath(uri_dir);
              }
            }
            if (p_file != null) {
              ret = p_file.getDocFile();
            }
          } while (false);
        }
      }
    } while (false);
    return ret;
  }

  /**
   * ID を文字列として取得
   *
   */
  public String getStringId() {
    // The same string that setStringId accepts. Any exception, for example from getUri, is
    // swallowed and yields null.
    String ret = null;
    try {
      if (getFile() != null) {
        ret = getFile().getAbsolutePath();
      } else {
        if (getDocFile() != null) {
          ret = getDocFile().getUri().toString();
        }
      }
    } catch (Exception e) {
    }
    return ret;
  }

  /**
   * IDを文字列として設定
   *
   */
  public void setStringId(Context context, String stringid) {
    // A string matching neither form leaves both fields unchanged; they are not released.
    if (isFileStrId(stringid)) {
      setFile(new File(stringid));
    } else if (isDocFileStrId(stringid)) {
      setDocFile(uriStrToDocFile(context, stringid));
    }
  }

  /**
   * StringID は、ファイルを指しているか
   *
   */
  public static boolean isFileStrId(String stringid) {
    // The id is treated as a file path when it starts with "/".
    if ((stringid != null) && (stringid.indexOf("/") == 0)) {
      return true;
    }
    return false;
  }

  /**
   * StringID は、SAFファイルを指しているか
   *
   */
  public static boolean isDocFileStrId(String stringid) {
    if ((stringid != null) && (stringid.indexOf("content://") == 0)) {
      return true;
    }
    return false;
  }

  /**
   * ＵＲＬを結合する
   *
   * @param url1 例) dir/
   * @param url2 例) aaa.mp3
   *
   * @return 例)    dir/aaa.mp3
   */
  public static String connectUrlId(String url1, String url2) {

    String ret;
    do {
      if (
          (!Funcs.checkStr(url1)) ||
          (!Funcs.checkStr(url2))
      ) {
        // If only one side is non-blank, that side is returned unchanged; if both are blank, the
        // result is null.
        ret = Funcs.checkStr(url1) ? url1 : Funcs.checkStr(url2) ? url2 : null;
        break;
      }

      // Looks only at the boundary characters. "dir/" + "aaa.mp3" gives "dir/aaa.mp3", while "dir"
      // + "aaa.mp3" gives "dir:aaa.mp3". A separator on both sides, as in "dir/" + "/x", is kept
      // twice.
      String url1_last = url1.substring(url1.length() - 1, url1.length());
      String url2_top  = url2.substring(0, 1);
      if (
          (url1_last.equals(":")) ||
          (url1_last.equals("/")) ||
          (url2_top.equals(":")) ||
          (url2_top.equals("/"))
      ) {
        ret = url1 + url2;
      } else {
        ret = url1 + ":" + url2; // 最低でも : を追加する
      }

    } while (false);
    return ret;
  }

  //--------------------------------
  // クラス
  //--------------------------------
  /**
   * コンパレーター
   *
   */
  class SAFileDataComparator implements Comparator {

    //--------------------------------
    // フィールド
    //--------------------------------
    private int mSortType = 0;
    /**
     * Sort key and direction, passed unchanged to CompareFile on each comparison.
     */
    private int mSortDir  = 0;

    //--------------------------------
    // 構築/破棄
    //--------------------------------
    public SAFileDataComparator(int i_sort_type, int i_sort_dir) {
      mSortType = i_sort_type;
      mSortDir  = i_sort_dir;
    }

    //--------------------------------
    // メソッド
    //--------------------------------
    /**
     * 比較
     *
     */
    public int compare(Object objL, Object objR) {
      // Raw Comparator: the elements must be SAFile objects, or the cast throws
      // ClassCastException.
      return ((SAFile)objL).CompareFile(((SAFile)objR), mSortType, mSortDir);
    }
  }

  /**
   * コンパレーター
   *
   */
  class SAFileDataComparator2 implements Comparator {

    //--------------------------------
    // フィールド
    //--------------------------------
    private int    mSortType = 0;
    private int    mSortDir  = 0;
    /**
     * Must be non-null, since every comparison reads its progress manager's cancel flag.
     */
    private AppData mAppData = null;

    //--------------------------------
    // 構築/破棄
    //--------------------------------
    public SAFileDataComparator2(int i_sort_type, int i_sort_dir, AppData data) {
      mSortType = i_sort_type;
      mSortDir  = i_sort_dir;
      mAppData  = data;
    }

    //--------------------------------
    // メソッド
    //--------------------------------
    /**
     * 比較 (キャンセル時は例外でソートを中断する)
     *
     */
    public int compare(Object objL, Object objR) {
      {
        do {
          // Throwing is the only way to abort Collections.sort part-way. The listFiles overload
          // that sorts catches the exception and logs it.
          if (mAppData.getProgressMgr().getCancelFlag()) throw new NullPointerException("--Canceled--");
        } while (false);
      }
      // The elements must be ItemBean objects; their paths are compared with the same rules as
      // CompareFile.
      return ((ViewFolder.ItemBean)objL).getPath().CompareFile(((ViewFolder.ItemBean)objR).getPath(), mSortType, mSortDir);
    }
  }
}
