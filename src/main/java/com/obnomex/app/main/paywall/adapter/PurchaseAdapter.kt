/*
 * Renders the paywall rows in a list: a preview row and one row per product, with the layout
 * chosen by the ordinal of each row model's type. Product rows show a title picked through
 * ProductTypeOrdinals and a formatted price. When the price has not been loaded yet, a product row
 * asks the SessionHandler's session to load it and redraws when the matching product arrives
 * through the listener it registers while resumed. Clicks on either kind of row go to listeners
 * built with this adapter, which reach the SessionHandler through getListener.
 */
package com.obnomex.app.main.paywall.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.RecyclerView
import com.obnomex.app.base.BaseListAdapter
import com.obnomex.app.base.BaseViewHolder
import com.obnomex.app.binding.PaywallPreviewItemBinding
import com.obnomex.app.binding.PaywallPurchaseItemBinding
import com.obnomex.app.main.paywall.model.AboProductUIModel
import com.obnomex.app.main.paywall.model.PaywallItemDiffCallback
import com.obnomex.app.usecases.AboUseCases
import com.obnomex.app.util.SessionHandler
import app.config.AboProduct
import delius.klasing.android.R

internal class PurchaseAdapter(val purchaseItemInteractor: SessionHandler) : BaseListAdapter<AboProductUIModel, BaseViewHolder>(
    PaywallItemDiffCallback(),
) {
    override fun getItemViewType(position: Int): Int {
        // The type's ordinal doubles as the view type, which onCreateViewHolder reads back.
        return (getItem(position) as AboProductUIModel).type.ordinal
    }

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        val baseViewHolder = viewHolder as BaseViewHolder
        if (baseViewHolder is PreviewViewHolder) {

            val previewViewHolder = baseViewHolder as PreviewViewHolder
            previewViewHolder.bindPreview()
        } else if (baseViewHolder is ProductViewHolder) {
            val productViewHolder = baseViewHolder
            // Product rows rely on the model holding a product; only preview rows are built
            // without one.
            productViewHolder.bind((getItem(position) as AboProductUIModel).product!!)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val baseViewHolder: BaseViewHolder
        val inflater = LayoutInflater.from(parent.context)
        // Only ordinal 0 gets the preview layout; all other ordinals share the purchase layout.
        if (viewType == 0) {
            val binding =
                PaywallPreviewItemBinding.inflate(inflater, parent, false)
            baseViewHolder = PreviewViewHolder(binding)
        } else {
            val binding = PaywallPurchaseItemBinding.inflate(inflater, parent, false)
            baseViewHolder = ProductViewHolder(binding)
        }
        return baseViewHolder
    }

    inner class PreviewViewHolder constructor(private val binding: PaywallPreviewItemBinding): BaseViewHolder(binding.root) {

        override val lifecycleRegistry = LifecycleRegistry(this)

        fun bindPreview() {
            binding.root.setOnClickListener(PaywallBackClickListener(this@PurchaseAdapter))
        }
    }

    internal object ProductTypeOrdinals {
        /**
         * Indexed by product type ordinal; ordinals without an entry keep -1 and fall through to
         * the empty title.
         */
        val ordinalMap = IntArray(10) { -1 }

        // product type ordinal -> title: 1 single, 2 weekly, 3 monthly, 4 yearly
        init {
            ordinalMap[1] = 1
            ordinalMap[8] = 2
            ordinalMap[3] = 3
            ordinalMap[7] = 4
        }
    }

    inner class ProductViewHolder constructor(private val binding: PaywallPurchaseItemBinding)
        :
        BaseViewHolder(binding.root),
        AboUseCases.LoadPriceUseCase.AboProductListener {
        private val context: Context = binding.root.context
        /**
         * Remembers which product this reused holder shows, so price callbacks for other products
         * are ignored.
         */
        private var currentProductId: String? = null
        override val lifecycleRegistry = LifecycleRegistry(this)

        private fun renderProduct(aboProduct: AboProduct) {
            val productType = aboProduct.type
            // A null type also maps to -1, so it gets the empty title too.
            val viewType = if (productType == null) -1 else ProductTypeOrdinals.ordinalMap[productType.ordinal]
            val titleText: Int = when (viewType) {
                1 -> R.string.paywall_purchase_single
                2 -> R.string.paywall_purchase_weeklyAbo
                3 -> R.string.paywall_purchase_monthlyAbo
                4 -> R.string.paywall_purchase_yearlyAbo
                else -> R.string.paywall_purchase_empty
            }
            val title = context.getString(titleText)
            binding.title.text = title
            // Without price info, the row shows 0.0 and no currency symbol rather than failing.
            val price: Any = aboProduct.priceInfo?.price ?: 0.0
            val currencySymbol = aboProduct.priceInfo?.currency ?: ""
            val pricePretty = context.getString(R.string.paywall_price, price, currencySymbol)
            binding.price.text = pricePretty
        }

        /**
         * Listens for loaded prices only between resume and destroy, and unregisters so the
         * session stops calling a destroyed holder.
         */
        override fun markResumed() {
            super.markResumed()
            purchaseItemInteractor.session.registerListener(this)
        }

        override fun markDestroyed() {
            super.markDestroyed()
            purchaseItemInteractor.session.unregisterListener(this)
        }

        /**
         * A loaded product may reach several holders; only the holder showing that product id
         * redraws.
         */
        override fun onAboProductLoaded(aboProduct: AboProduct) {
            if (currentProductId!! == aboProduct.productId) {
                renderProduct(aboProduct)
            }
        }

        /**
         * Sets currentProductId before any load so the callback can be matched, and resets the
         * click listener on every bind because holders are reused.
         */
        fun bind(aboProduct: AboProduct) {
            currentProductId = aboProduct.productId
            if (aboProduct.priceString == "--") {
                // price not loaded yet; the listener renders the product once it is
                purchaseItemInteractor.session.invoke(aboProduct)
            } else {
                renderProduct(aboProduct)
            }
            binding.root.setOnClickListener(PaywallProductClickListener(this@PurchaseAdapter, aboProduct))
        }
    }

    companion object {
        /** The session the row listeners hand their clicks to. */
        @JvmStatic
        fun getListener(adapter: PurchaseAdapter): SessionHandler = adapter.purchaseItemInteractor
    }
}
