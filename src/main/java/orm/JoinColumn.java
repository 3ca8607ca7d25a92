package orm;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * One column of a link table: its name and the model class whose row ID it holds. Used inside
 * {@link JoinColumns}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface JoinColumn {

    String name();

    Class<?> references();
}
