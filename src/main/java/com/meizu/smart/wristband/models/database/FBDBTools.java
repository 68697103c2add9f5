/*
 * Reflects over an object's own fields to tell whether it holds no data at all.
 */
package com.meizu.smart.wristband.models.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Checks on entities and the beans the server sends.
 */
public class FBDBTools {

    /**
     * True when every instance field of the object is null, an empty text or a zero number.
     */
    public static boolean isEntityBlank(Object entity) {
        // getDeclaredFields covers only the object's own class, so inherited fields are not
        // checked.
        for (Field field : entity.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            try {
                Object value = field.get(entity);
                // The values 0, 0L and 0.0 all count as blank. A Boolean, even false, does not, so
                // any boolean field makes the object count as filled.
                if (value != null && !"".equals(value) && !(value instanceof Number && ((Number) value).doubleValue() == 0)) {
                    return false;
                }
            } catch (IllegalAccessException e) {
                return false;
            }
        }
        return true;
    }
}
