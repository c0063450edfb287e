package com.renretia.apps.footballplus.models;

/**
 * Common parent of the feed models read with Gson. It declares no JSON fields, so the one-letter
 * keys of a subclass never clash with fields here.
 */
public abstract class BaseModel {
}
