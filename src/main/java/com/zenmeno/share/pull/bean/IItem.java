/*
 * Marker type with no methods, used as the common element type for list items.
 */
package com.zenmeno.share.pull.bean;

public interface IItem {
}
