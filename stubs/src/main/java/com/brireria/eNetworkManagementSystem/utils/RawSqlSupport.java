/*
 * Stand-in for the network management core's RawSqlSupport type: marks which databases a module's
 * own SQL runs on.
 */
package com.brireria.eNetworkManagementSystem.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RawSqlSupport {

	boolean MySQL();

	boolean Oracle();
}
