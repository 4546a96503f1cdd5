/*
 * An empty, package-private helper class with no members.
 */
package com.pelrerix.cspm.client;

final class ClientHelper {

}
