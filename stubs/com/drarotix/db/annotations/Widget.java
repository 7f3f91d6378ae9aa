// Stand-in for the ERP platform that the modules run on: just what the entities use.
// Form and selection metadata; the stand-in does not act on it.
package com.drarotix.db.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Widget {

  String title() default "";

  String help() default "";

  boolean readonly() default false;

  String selection() default "";
}
