package com.velrorix.JsonBean;

/**
 * Base of the message beans (AddMessageBean).
 */
public class MessageBean {
}
