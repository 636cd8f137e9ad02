package com.mirefen.bean;

/**
 * One image of a client from client_image. The details screen stores the parsed list but never
 * reads it, so no accessor is called; img_url is kept so the bean mirrors the reply.
 */
public class ClientImage {
    /**
     * No getter exists, so nothing outside this class can read img_url.
     */
    private String img_url;
}
