/*
 * Declares an empty class with no fields, methods or superclass, so it holds no state and does
 * nothing.
 */
package com.evratix.chuyouyun.adapter;

public class NoteCommentListAdapter  {
}
