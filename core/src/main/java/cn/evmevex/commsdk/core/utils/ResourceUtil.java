/*
 * Looks up resource ids by name at run time through Resources.getIdentifier, one method per
 * resource type, all scoped to the context's package. getIdentifier returns 0 when no resource
 * matches, so a missing name gives callers 0 instead of an exception. getStyleableIntArray instead
 * uses reflection on the package's generated R$styleable class.
 */
package cn.evmevex.commsdk.core.utils;

import android.content.Context;

import java.lang.reflect.Field;

public class ResourceUtil {
    /**
     * The name is the bare entry name. For example, "yyxx_comm_loading_dialog" with type "layout"
     * resolves to the layout of that name.
     */
    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getMipmapId(Context context, String name) {
        return context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }

    public static int getStyleId(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getColorId(Context context, String name) {
        return context.getResources().getIdentifier(name, "color", context.getPackageName());
    }

    public static int getArrayId(Context context, String name) {
        return context.getResources().getIdentifier(name, "array", context.getPackageName());
    }

    public static int getAnimId(Context context, String name) {
        return context.getResources().getIdentifier(name, "anim", context.getPackageName());
    }

    public static int[] getStyleableIntArray(Context context, String name) {
        int[] result = null;
        try {
            // The class name is built from the package name plus ".R$styleable". The first public
            // field whose name matches exactly is read as a static int array.
            Class<?> clazzStyleable = Class.forName(context.getPackageName()
                    + ".R$styleable");
            Field fields[] = clazzStyleable.getFields();
            for (Field f : fields) {
                if (f.getName().equals(name)) {
                    result = (int[]) f.get(null);
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

}
