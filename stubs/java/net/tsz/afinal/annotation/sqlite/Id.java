// Stand-in for the afinal library's @Id annotation (not served by any registry): marks the key
// field of a class that FinalDb stores. Written from the app's use of it, not from the library.
package net.tsz.afinal.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
	/** 主键列名，空时用字段名 */
	String column() default "";
}
