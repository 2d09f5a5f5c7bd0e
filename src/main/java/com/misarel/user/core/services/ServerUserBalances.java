/*
 * A serializable list of server user balances, created empty or holding a copy of the given list's
 * entries.
 */
package com.misarel.user.core.services;

import com.misarel.user.core.engine.ServerUserBalance;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServerUserBalances extends ArrayList<ServerUserBalance> implements Serializable
{
    public ServerUserBalances() {}
    public ServerUserBalances(List<ServerUserBalance> balances)
    {
        super(balances);
    }
}
