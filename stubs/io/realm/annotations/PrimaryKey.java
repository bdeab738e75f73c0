// Stands in for Realm Java's io.realm.annotations.PrimaryKey: marks the field copyToRealmOrUpdate matches on.
package io.realm.annotations;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {}
