/*
 * Holds typed references to the views of a balance panel: four currency rows, four placeholder
 * views, a shared group and a network-error view, so callers reach them without repeated id
 * lookups. inflate adds the layout's views straight into a parent the caller supplies, then passes
 * that same parent to bind. bind looks up each of the 26 child views by id in a fixed order and
 * builds the binding only if every one is found. The first absent id stops the search and is
 * reported by its resource name in a NullPointerException. Every field is final and set once by
 * the constructor, so a binding never changes after bind returns.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

import com.jalberio.im.component.beepay.view.CusNetworkError;

public final class BeepayBalanceBinding implements ViewBinding {
    /**
     * Kept as a plain View because inflate passes the caller's parent in here, and its class is
     * not fixed by this binding; bind never casts it.
     */
    @NonNull
    public final View rootView;

    @NonNull
    public final Group balanceGroup;

    @NonNull
    public final View boneBtc;

    @NonNull
    public final View boneEth;

    @NonNull
    public final View boneUsdc;

    @NonNull
    public final View boneUsdt;

    @NonNull
    public final TextView btcAmount;

    @NonNull
    public final ImageView btcArrow;

    @NonNull
    public final Group btcGroup;

    @NonNull
    public final ImageView btcLogo;

    @NonNull
    public final TextView btcName;

    @NonNull
    public final TextView ethAmount;

    @NonNull
    public final ImageView ethArrow;

    @NonNull
    public final Group ethGroup;

    @NonNull
    public final ImageView ethLogo;

    @NonNull
    public final TextView ethName;

    @NonNull
    public final CusNetworkError network;

    @NonNull
    public final TextView usdcAmount;

    @NonNull
    public final ImageView usdcArrow;

    @NonNull
    public final Group usdcGroup;

    @NonNull
    public final ImageView usdcLogo;

    @NonNull
    public final TextView usdcName;

    @NonNull
    public final TextView usdtAmount;

    @NonNull
    public final ImageView usdtArrow;

    @NonNull
    public final Group usdtGroup;

    @NonNull
    public final ImageView usdtLogo;

    @NonNull
    public final TextView usdtName;

    /**
     * Stores each argument in the field of the same name. bind passes the views in exactly this
     * order, so reordering parameters here means changing that call too. Many parameters share a
     * type (TextView, ImageView, Group), so the compiler would not catch two of them being
     * swapped.
     */
    public BeepayBalanceBinding(@NonNull View rootView, @NonNull Group balanceGroup,
            @NonNull View boneBtc, @NonNull View boneEth, @NonNull View boneUsdc,
            @NonNull View boneUsdt, @NonNull TextView btcAmount, @NonNull ImageView btcArrow,
            @NonNull Group btcGroup, @NonNull ImageView btcLogo, @NonNull TextView btcName,
            @NonNull TextView ethAmount, @NonNull ImageView ethArrow, @NonNull Group ethGroup,
            @NonNull ImageView ethLogo, @NonNull TextView ethName,
            @NonNull CusNetworkError network, @NonNull TextView usdcAmount,
            @NonNull ImageView usdcArrow, @NonNull Group usdcGroup, @NonNull ImageView usdcLogo,
            @NonNull TextView usdcName, @NonNull TextView usdtAmount,
            @NonNull ImageView usdtArrow, @NonNull Group usdtGroup, @NonNull ImageView usdtLogo,
            @NonNull TextView usdtName) {
        this.rootView = rootView;
        this.balanceGroup = balanceGroup;
        this.boneBtc = boneBtc;
        this.boneEth = boneEth;
        this.boneUsdc = boneUsdc;
        this.boneUsdt = boneUsdt;
        this.btcAmount = btcAmount;
        this.btcArrow = btcArrow;
        this.btcGroup = btcGroup;
        this.btcLogo = btcLogo;
        this.btcName = btcName;
        this.ethAmount = ethAmount;
        this.ethArrow = ethArrow;
        this.ethGroup = ethGroup;
        this.ethLogo = ethLogo;
        this.ethName = ethName;
        this.network = network;
        this.usdcAmount = usdcAmount;
        this.usdcArrow = usdcArrow;
        this.usdcGroup = usdcGroup;
        this.usdcLogo = usdcLogo;
        this.usdcName = usdcName;
        this.usdtAmount = usdtAmount;
        this.usdtArrow = usdtArrow;
        this.usdtGroup = usdtGroup;
        this.usdtLogo = usdtLogo;
        this.usdtName = usdtName;
    }

    @Override
    @NonNull
    public View getRoot() {
        // Returns whatever view bind received, which for inflate is the caller's parent rather
        // than a view the layout created.
        return rootView;
    }

    @NonNull
    public static BeepayBalanceBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // The parameter is marked non-null, but a Java caller can still pass null; this check
        // makes that fail here with the message "parent" before the inflater runs.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The two-argument inflate attaches the inflated views to parent and returns parent
        // itself. That is why the result is discarded and parent is bound directly.
        inflater.inflate(LayoutRes2.cus_beepay_balance_view, parent);
        // bind searches under parent's children, so parent should hold no other views with these
        // ids; otherwise an earlier child carrying the same id can be returned instead of the
        // newly added view.
        return bind(parent);
    }

    @NonNull
    public static BeepayBalanceBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        // The labeled block lets every failed lookup jump to the shared throw below while id still
        // holds the id that failed. Returning from inside the block is the only way out without an
        // exception.
        missingId: {
            id = ResourceIds.balance_group;
            // findChildViewById searches the children of rootView, not rootView itself. It returns
            // the view through an unchecked generic cast, so a view with this id but of another
            // class throws ClassCastException on this assignment rather than taking the null path.
            Group balanceGroup = ViewBindings.findChildViewById(rootView, id);
            if (balanceGroup == null) {
                break missingId;
            }

            // The four placeholder views are checked before any currency row. If a placeholder and
            // a row view are both absent, the placeholder's id is the one reported.
            id = ResourceIds.bone_btc;
            View boneBtc = ViewBindings.findChildViewById(rootView, id);
            if (boneBtc == null) {
                break missingId;
            }

            id = ResourceIds.bone_eth;
            View boneEth = ViewBindings.findChildViewById(rootView, id);
            if (boneEth == null) {
                break missingId;
            }

            id = ResourceIds.bone_usdc;
            View boneUsdc = ViewBindings.findChildViewById(rootView, id);
            if (boneUsdc == null) {
                break missingId;
            }

            id = ResourceIds.bone_usdt;
            View boneUsdt = ViewBindings.findChildViewById(rootView, id);
            if (boneUsdt == null) {
                break missingId;
            }

            // Each row is searched as amount, arrow, group, logo, name, and rows go btc, eth,
            // usdc, usdt. For example, with btc_name and usdt_logo both absent, the exception
            // names btc_name because it is reached first.
            id = ResourceIds.btc_amount;
            TextView btcAmount = ViewBindings.findChildViewById(rootView, id);
            if (btcAmount == null) {
                break missingId;
            }

            id = ResourceIds.btc_arrow;
            ImageView btcArrow = ViewBindings.findChildViewById(rootView, id);
            if (btcArrow == null) {
                break missingId;
            }

            id = ResourceIds.btc_group;
            Group btcGroup = ViewBindings.findChildViewById(rootView, id);
            if (btcGroup == null) {
                break missingId;
            }

            id = ResourceIds.btc_logo;
            ImageView btcLogo = ViewBindings.findChildViewById(rootView, id);
            if (btcLogo == null) {
                break missingId;
            }

            id = ResourceIds.btc_name;
            TextView btcName = ViewBindings.findChildViewById(rootView, id);
            if (btcName == null) {
                break missingId;
            }

            id = ResourceIds.eth_amount;
            TextView ethAmount = ViewBindings.findChildViewById(rootView, id);
            if (ethAmount == null) {
                break missingId;
            }

            id = ResourceIds.eth_arrow;
            ImageView ethArrow = ViewBindings.findChildViewById(rootView, id);
            if (ethArrow == null) {
                break missingId;
            }

            id = ResourceIds.eth_group;
            Group ethGroup = ViewBindings.findChildViewById(rootView, id);
            if (ethGroup == null) {
                break missingId;
            }

            id = ResourceIds.eth_logo;
            ImageView ethLogo = ViewBindings.findChildViewById(rootView, id);
            if (ethLogo == null) {
                break missingId;
            }

            id = ResourceIds.eth_name;
            TextView ethName = ViewBindings.findChildViewById(rootView, id);
            if (ethName == null) {
                break missingId;
            }

            // network sits between the eth and usdc rows in the search order, so a missing network
            // view is reported ahead of any usdc or usdt view.
            id = ResourceIds.network;
            CusNetworkError network = ViewBindings.findChildViewById(rootView, id);
            if (network == null) {
                break missingId;
            }

            id = ResourceIds.usdc_amount;
            TextView usdcAmount = ViewBindings.findChildViewById(rootView, id);
            if (usdcAmount == null) {
                break missingId;
            }

            id = ResourceIds.usdc_arrow;
            ImageView usdcArrow = ViewBindings.findChildViewById(rootView, id);
            if (usdcArrow == null) {
                break missingId;
            }

            id = ResourceIds.usdc_group;
            Group usdcGroup = ViewBindings.findChildViewById(rootView, id);
            if (usdcGroup == null) {
                break missingId;
            }

            id = ResourceIds.usdc_logo;
            ImageView usdcLogo = ViewBindings.findChildViewById(rootView, id);
            if (usdcLogo == null) {
                break missingId;
            }

            id = ResourceIds.usdc_name;
            TextView usdcName = ViewBindings.findChildViewById(rootView, id);
            if (usdcName == null) {
                break missingId;
            }

            id = ResourceIds.usdt_amount;
            TextView usdtAmount = ViewBindings.findChildViewById(rootView, id);
            if (usdtAmount == null) {
                break missingId;
            }

            id = ResourceIds.usdt_arrow;
            ImageView usdtArrow = ViewBindings.findChildViewById(rootView, id);
            if (usdtArrow == null) {
                break missingId;
            }

            id = ResourceIds.usdt_group;
            Group usdtGroup = ViewBindings.findChildViewById(rootView, id);
            if (usdtGroup == null) {
                break missingId;
            }

            id = ResourceIds.usdt_logo;
            ImageView usdtLogo = ViewBindings.findChildViewById(rootView, id);
            if (usdtLogo == null) {
                break missingId;
            }

            id = ResourceIds.usdt_name;
            TextView usdtName = ViewBindings.findChildViewById(rootView, id);
            if (usdtName == null) {
                break missingId;
            }

            // Reached only after all 26 lookups returned non-null views; rootView is passed
            // through without a cast.
            return new BeepayBalanceBinding(rootView, balanceGroup, boneBtc, boneEth, boneUsdc, boneUsdt,
                    btcAmount, btcArrow, btcGroup, btcLogo, btcName, ethAmount, ethArrow, ethGroup, ethLogo,
                    ethName, network, usdcAmount, usdcArrow, usdcGroup, usdcLogo, usdcName, usdtAmount,
                    usdtArrow, usdtGroup, usdtLogo, usdtName);
        }
        // getResourceName turns the numeric id into its full package:type/entry name for the
        // message. It throws Resources.NotFoundException instead if the id is unknown to these
        // resources.
        String missingId = rootView.getResources().getResourceName(id);
        // The message is the fixed prefix followed by that name, so a missing btc_amount view
        // yields a message ending in the btc_amount entry name.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
