/*
 * A mail user, offering only IMapiProp's property calls.
 */
package com.selraria.mapi;

public interface IMailUser extends IMapiProp
{
}
