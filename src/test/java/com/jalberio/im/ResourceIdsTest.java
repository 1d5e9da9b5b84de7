/*
 * Reflects over each holder class named in HOLDERS and compares each static int field with the
 * field of the same name in the matching inner class of the generated R. A value that differs, or
 * a name R lacks, is added to one list, so a single failure reports every problem, one per line.
 * Holder fields that hold 0 are skipped, except in styleable holders. The test also requires more
 * than 5000 fields to have been checked, so an emptied holder list cannot pass.
 */
package com.jalberio.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** The numbers the code holds for its resources are the ones aapt assigned (res/values/public.xml pins them). */
public class ResourceIdsTest {

    /**
     * Each row pairs a holder class with the R inner class its fields must match. The same
     * resource type may appear under several holders.
     */
    private static final String[][] HOLDERS = {
            {"app.res2.AnimRes", "anim"}, {"app.res2.ColorIds", "color"}, {"app.res2.DimenRes", "dimen"},
            {"app.res2.DrawableIds", "drawable"}, {"app.res2.LayoutRes2", "layout"}, {"app.res2.MenuRes2", "menu"},
            {"app.res2.RawRes2", "raw"}, {"app.res2.ResourceIds", "id"}, {"app.res2.StringResourceIds", "string"},
            {"app.res2.StyleRes2", "style"}, {"app.res2.StyleableIds", "styleable"},
            {"app.res.LayoutIds", "layout"}, {"app.res.ViewIds", "id"},
            {"app.resource.AnimResources", "anim"}, {"app.resource.AttrResources", "attr"},
            {"app.resource.LayoutIds", "layout"}, {"app.resource.RawIds", "raw"}, {"app.resource.StringIds", "string"},
            {"app.resource.ViewIds", "id"}, {"app.resource2.DrawableRes2", "drawable"},
            {"app.resource2.StringRes", "string"}, {"imageviewer.DrawableRes2", "drawable"},
            {"imageviewer.IdRes", "id"}, {"imageviewer.LayoutRes2", "layout"}, {"imageviewer.StyleRes", "style"},
            {"app.video.res.DrawableRes2", "drawable"}, {"app.video.res.IdRes", "id"},
            {"app.video.res.LayoutRes2", "layout"}, {"app.video.res.StringRes", "string"},
            {"app.video.res.StyleRes", "style"}, {"banner.IdResources", "id"}, {"banner.LayoutResources", "layout"},
    };

    @Test
    public void holderNumbersAreTheOnesAaptAssigned() throws Exception {
        List<String> wrong = new ArrayList<>();
        int checked = 0;
        for (String[] holder : HOLDERS) {
            // Inner classes are loaded by binary name, so the string row loads
            // com.jalberio.im.R$string.
            Class<?> r = Class.forName("com.jalberio.im.R$" + holder[1]);
            for (Field f : Class.forName(holder[0]).getDeclaredFields()) {
                // Only static int fields are compared. Arrays, including styleable int[] entries,
                // and instance fields are passed over.
                if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class) continue;
                f.setAccessible(true);
                int held = f.getInt(null);
                // Outside styleable holders a 0 is taken as unassigned and skipped. Styleable
                // indexes start at 0, so there a 0 is compared too.
                if (held == 0 && !"styleable".equals(holder[1])) continue;
                checked++;
                try {
                    int assigned = r.getField(f.getName()).getInt(null);
                    if (assigned != held) wrong.add(holder[0] + "." + f.getName() + " " + held + " != " + assigned);
                } catch (NoSuchFieldException e) {
                    wrong.add(holder[0] + "." + f.getName() + " not a " + holder[1] + " resource");
                }
            }
        }
        assertTrue(checked > 5000);
        assertEquals("", String.join("\n", wrong));
    }
}
