package orm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a link-table ID field as a column; its column name is the name of the
 * {@link JoinColumns} entry at joinColumnIndex on the link class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JoinIndex {

    int joinColumnIndex();
}
