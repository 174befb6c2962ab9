/*
 * Callbacks for a dialog's two answers: the positive one receives a type code and a path, the
 * negative one only the type code.
 */
package net.lanlalin.utils;

public interface CustomUtilDialogListener {

     void  onPositiveClick(int type, String path);
     void  onNegativeClick(int type);
}
