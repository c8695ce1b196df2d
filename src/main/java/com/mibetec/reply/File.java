/*
 * Marks a file entry in a listing, adding nothing to ServerItem.
 */
package com.mibetec.reply;

public class File extends ServerItem {
}
