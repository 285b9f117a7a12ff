/*
 * Part of the stand-in for the XXPermissions library (outside code): the answer to a request.
 */
package com.torvenix.permissions;

import java.util.List;

public interface OnPermission {
    void hasPermission(List<String> granted, boolean isAll);

    void noPermission(List<String> denied, boolean quick);
}
