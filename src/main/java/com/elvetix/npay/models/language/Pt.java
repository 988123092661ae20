package com.elvetix.npay.models.language;

import com.elvetix.npay.models.catalogservice.Detail;

/**
 * A service's name and description in one language: the fields of an item's Detail.
 */
public class Pt extends Detail {
}
