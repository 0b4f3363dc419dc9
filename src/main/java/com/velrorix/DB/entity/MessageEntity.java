package com.velrorix.DB.entity;

/**
 * A chat message, as MessageEvent carries it; ImageMessage is one.
 */
public class MessageEntity {
}
