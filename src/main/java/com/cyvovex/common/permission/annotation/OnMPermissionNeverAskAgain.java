/*
 * Method-only annotation with a mandatory int value, kept in the class file and visible to
 * reflection at run time.
 */
package com.cyvovex.common.permission.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface OnMPermissionNeverAskAgain {

    int value();
}
