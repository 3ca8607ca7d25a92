package orm;

import com.dranovio.exhibitor.models.linkers.LinkTable;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the link class whose rows connect a {@link Relation} field's owner to its target.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface LinkedBy {

    Class<? extends LinkTable> value();
}
