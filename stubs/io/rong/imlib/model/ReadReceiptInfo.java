// Stand-in for the IM client library's ReadReceiptInfo: the app only copies it from message to message; the
// in-process service sends no read receipts, so it holds nothing and is not parcelled.
package io.rong.imlib.model;

public class ReadReceiptInfo {
}
