/*
 * Declares an empty public class in the link package.
 */
package com.pelvaren.sdk.link;

public class SocketUitl {

}
