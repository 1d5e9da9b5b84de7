/*
 * Reaches private and inherited members of an object by name through Java reflection. The two
 * lookup methods walk from the object's runtime class up through its superclasses, stopping before
 * Any, and return the first match. The invoke, set and get helpers build on those lookups and make
 * the member accessible first. They turn a missing member or a reflection failure into a null
 * result or a no-op, after printing the stack trace.
 */
package com.jalberio.im.component.utils

import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

object ReflectionUtils {

    fun getDeclaredField(obj: Any, fieldName: String): Field? {
        var field: Field? = null
        var clazz: Class<*> = obj.javaClass
        // The loop stops at Any, so members declared only on Object are never found. The search
        // starts at the most derived class, so a field in a subclass hides a field of the same
        // name in a parent.
        while (clazz != Any::class.java) {
            try {
                field = clazz.getDeclaredField(fieldName)
                return field
            } catch (e: Exception) {
                //这里甚么都不要做！并且这里的异常必须这样写，不能抛出去。
            }

            clazz = clazz.superclass
        }
        return null
    }

    fun getDeclaredMethod(obj: Any, methodName: String, vararg parameterTypes: Class<*>): Method? {
        var method: Method? = null
        var clazz: Class<*> = obj.javaClass
        while (clazz != Any::class.java) {
            try {
                // Parameter types must match the declared ones exactly: an int parameter needs
                // Int::class.javaPrimitiveType, not the boxed Integer class.
                method = clazz.getDeclaredMethod(methodName, *parameterTypes)
                return method
            } catch (e: Exception) {
                //这里甚么都不要做！并且这里的异常必须这样写，不能抛出去。
            }

            clazz = clazz.superclass
        }
        return null
    }

    /**
     * 直接调用对象方法, 而忽略修饰符(private, protected, default)
     *
     * @param obj:              子类对象
     * @param methodName：父类中的方法名
     * @param parameterTypes    ：父类中的方法参数类型
     * @param parameters        ：父类中的方法参数
     */
    fun invokeMethod(obj: Any, methodName: String, parameterTypes: Array<Class<*>>, parameters: Array<Any>): Any? {
        var method: Method? = null
        method = getDeclaredMethod(obj, methodName, *parameterTypes)
        method?.isAccessible = true
        var result: Any? = null

        try {
            // A null result can mean the method was not found, the call threw, or the method
            // returned null or nothing; callers cannot tell these cases apart.
            result = if (null != method) method.invoke(obj, *parameters) else null
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        }

        return result
    }

    /**
     * 直接设置对象属性值, 忽略 private/protected 修饰符, 也不经过 setter
     *
     * @param obj
     * @param fieldName 属性名
     * @param value     属性值
     */
    fun setFieldValue(obj: Any, fieldName: String, value: Any) {
        var field: Field? = null
        field = getDeclaredField(obj, fieldName)
        field?.isAccessible = true
        try {
            // A missing field leaves obj unchanged, and a value of the wrong type makes set throw
            // IllegalArgumentException, which is only printed.
            if (null != field) field.set(obj, value)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

    }

    /**
     * 直接读取对象的属性值, 忽略 private/protected 修饰符, 也不经过 getter
     *
     * @param obj       实例
     * @param fieldName 属性名
     * @return 属性值
     */
    fun getFieldValue(obj: Any, fieldName: String): Any? {
        var result: Any? = null
        var field: Field? = null
        field = getDeclaredField(obj, fieldName)
        field?.isAccessible = true
        try {
            result = if (null != field) field.get(obj) else null
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }
}
