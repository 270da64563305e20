package com.wellano.watermark.adapter.index;

/**
 * The home menu's adapter. The home screen builds its items from the layout, so only the field
 * holding this type remains; no member of it is used.
 */
public class IndexMenuDataAdapter {
}
