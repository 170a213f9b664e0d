/*
 * An address-book container that adds nothing to IMapiContainer's tables.
 */
package com.selraria.mapi;

public interface IAbContainer extends IMapiContainer
{
}
