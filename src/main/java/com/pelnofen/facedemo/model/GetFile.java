package com.pelnofen.facedemo.model;

/**
 * Answer model that APIService names; no screen reads its fields yet.
 */
public class GetFile {
}
