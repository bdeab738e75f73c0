// Stands in for Realm Java's io.realm.annotations.Ignore: a field the store does not keep.
package io.realm.annotations;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Ignore {}
