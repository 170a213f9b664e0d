package com.selraria.mapi;

/**
 * The recipients of a message, one row of properties each.
 */
public class AdrList extends SRowSet
{
}
