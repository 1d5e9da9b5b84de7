/*
 * Holds typed references to the eighteen child views of the activity_add_contact layout and to its
 * FrameLayout root, so callers reach them without repeated lookups. Both inflate overloads inflate
 * the layout and pass the resulting root to bind. bind looks up every child by id and builds the
 * instance through the constructor. The lookups run in a fixed order and stop at the first id that
 * is not found; bind then throws a NullPointerException naming that id's resource, so it never
 * returns a partly filled binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

import com.jalberio.im.component.commonui.NameGenderNewView;

import wm.widget.ScrollViewIntercepted;

/**
 * Every field is final and set once by the constructor. bind calls the constructor only after all
 * eighteen lookups have succeeded, so no field of a binding obtained through bind or inflate is
 * null.
 */
public final class AddContactBinding implements ViewBinding {
    /**
     * This is the layout's outer view itself, not a child found by id. bind casts its argument to
     * FrameLayout, so binding a root of any other class fails with ClassCastException.
     */
    public final FrameLayout rootView;
    public final TextView add;
    public final ImageView avatar;
    public final FrameLayout back;
    public final View bone1;
    public final ConstraintLayout card;
    public final TextView etUid;
    public final TextView idDesc;
    public final TextView idNotFound;
    public final TextView location;
    public final NameGenderNewView nameGender;
    public final TextView paste;
    public final ConstraintLayout placeHolder;
    public final ConstraintLayout profileContainer;
    public final ScrollViewIntercepted scrollBounce;
    public final View statusHolder;
    public final ImageView topIcon;
    public final FrameLayout uidContainer;
    public final TextView warning;

    /**
     * Stores the arguments exactly as given, with no null checks of its own. bind passes only
     * views whose lookup returned non-null.
     */
    public AddContactBinding(FrameLayout rootView, TextView add, ImageView avatar, FrameLayout back, View bone1, ConstraintLayout card, TextView etUid, TextView idDesc, TextView idNotFound, TextView location, NameGenderNewView nameGender, TextView paste, ConstraintLayout placeHolder, ConstraintLayout profileContainer, ScrollViewIntercepted scrollBounce, View statusHolder, ImageView topIcon, FrameLayout uidContainer, TextView warning) {
        this.rootView = rootView;
        this.add = add;
        this.avatar = avatar;
        this.back = back;
        this.bone1 = bone1;
        this.card = card;
        this.etUid = etUid;
        this.idDesc = idDesc;
        this.idNotFound = idNotFound;
        this.location = location;
        this.nameGender = nameGender;
        this.paste = paste;
        this.placeHolder = placeHolder;
        this.profileContainer = profileContainer;
        this.scrollBounce = scrollBounce;
        this.statusHolder = statusHolder;
        this.topIcon = topIcon;
        this.uidContainer = uidContainer;
        this.warning = warning;
    }

    /**
     * Returns the root as a FrameLayout rather than the plain View declared by ViewBinding, so
     * callers can use FrameLayout methods on it without a cast.
     */
    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflates with no parent, so the root is detached and gets no layout params from a container.
     * The caller must add getRoot() to a view tree itself.
     */
    public static AddContactBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup)null, false);
    }

    /**
     * Inflation always runs with attachToParent false, and the root is added by hand only when
     * asked. This way the returned root is the inflated layout, not the parent that LayoutInflater
     * returns when it attaches. parent must be non-null when attachToParent is true, otherwise
     * addView throws a NullPointerException.
     */
    public static AddContactBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent here, even though the view is not attached yet, lets the inflater build
        // the root's layout params from the parent's type.
        View root = inflater.inflate(LayoutRes2.activity_add_contact, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    /**
     * Looks up each child under rootView with ViewBindings.findChildViewById and nests the null
     * checks, so the constructor runs only when every view is found. id is reassigned before each
     * lookup, so when a check fails it still holds the id that was not found. For example, if
     * avatar is missing, id equals ResourceIds.avatar and the message ends with that resource's
     * name.
     */
    public static AddContactBinding bind(View rootView) {
        int id = ResourceIds.add;
        // Each found view is cast to its field's type. A view of another class under this id
        // passes the null check and then throws ClassCastException here, not the
        // NullPointerException below.
        TextView add = (TextView)ViewBindings.findChildViewById(rootView, id);
        if (add != null) {
            id = ResourceIds.avatar;
            ImageView avatar = (ImageView)ViewBindings.findChildViewById(rootView, id);
            if (avatar != null) {
                id = ResourceIds.back;
                FrameLayout back = (FrameLayout)ViewBindings.findChildViewById(rootView, id);
                if (back != null) {
                    id = ResourceIds.bone_1;
                    View bone1 = ViewBindings.findChildViewById(rootView, id);
                    if (bone1 != null) {
                        id = ResourceIds.card;
                        ConstraintLayout card = (ConstraintLayout)ViewBindings.findChildViewById(rootView, id);
                        if (card != null) {
                            id = ResourceIds.et_uid;
                            TextView etUid = (TextView)ViewBindings.findChildViewById(rootView, id);
                            if (etUid != null) {
                                id = ResourceIds.id_desc;
                                TextView idDesc = (TextView)ViewBindings.findChildViewById(rootView, id);
                                if (idDesc != null) {
                                    id = ResourceIds.id_not_found;
                                    TextView idNotFound = (TextView)ViewBindings.findChildViewById(rootView, id);
                                    if (idNotFound != null) {
                                        id = ResourceIds.location;
                                        TextView location = (TextView)ViewBindings.findChildViewById(rootView, id);
                                        if (location != null) {
                                            id = ResourceIds.name_gender;
                                            NameGenderNewView nameGender = (NameGenderNewView)ViewBindings.findChildViewById(rootView, id);
                                            if (nameGender != null) {
                                                id = ResourceIds.paste;
                                                TextView paste = (TextView)ViewBindings.findChildViewById(rootView, id);
                                                if (paste != null) {
                                                    id = ResourceIds.place_holder;
                                                    ConstraintLayout placeHolder = (ConstraintLayout)ViewBindings.findChildViewById(rootView, id);
                                                    if (placeHolder != null) {
                                                        id = ResourceIds.profile_container;
                                                        ConstraintLayout profileContainer = (ConstraintLayout)ViewBindings.findChildViewById(rootView, id);
                                                        if (profileContainer != null) {
                                                            id = ResourceIds.scroll_bounce;
                                                            ScrollViewIntercepted scrollBounce = (ScrollViewIntercepted)ViewBindings.findChildViewById(rootView, id);
                                                            if (scrollBounce != null) {
                                                                id = ResourceIds.status_holder;
                                                                View statusHolder = ViewBindings.findChildViewById(rootView, id);
                                                                if (statusHolder != null) {
                                                                    id = ResourceIds.top_icon;
                                                                    ImageView topIcon = (ImageView)ViewBindings.findChildViewById(rootView, id);
                                                                    if (topIcon != null) {
                                                                        id = ResourceIds.uid_container;
                                                                        FrameLayout uidContainer = (FrameLayout)ViewBindings.findChildViewById(rootView, id);
                                                                        if (uidContainer != null) {
                                                                            id = ResourceIds.warning;
                                                                            TextView warning = (TextView)ViewBindings.findChildViewById(rootView, id);
                                                                            if (warning != null) {
                                                                                return new AddContactBinding((FrameLayout)rootView, add, avatar, back, bone1, card, etUid, idDesc, idNotFound, location, nameGender, paste, placeHolder, profileContainer, scrollBounce, statusHolder, topIcon, uidContainer, warning);
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached only when a lookup returned null. The exception message is this prefix followed
        // by the resource name of the missing id.
        String message = "Missing required view with ID: ";
        // rootView supplies the Resources used to resolve the name. getResourceName gives the
        // package:type/entry form, and it throws Resources.NotFoundException if the id has no
        // resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException(message.concat(missingId));
    }
}
