package com.telvinor.android.activity.content.foodinformation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.telvinor.android.R
import com.telvinor.android.common.TextProvider
import com.telvinor.android.repositories.menu.model.FoodInformation

/**
 * The sheet with a product's (or side dish's) allergens, additives and nutrition facts, and where
 * to ask about them. Allergen and additive ids are shown by their texts in menu/allergens and
 * menu/additives, or as the id when there is no text.
 */
class FoodInformationFragment : Fragment() {

    private var productName: String? = null
    private var customerSupportEmail: String? = null
    private var foodInformation: FoodInformation? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_food_information, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.foodInformationAllergensHeader).text = TextProvider.get("menu", "info", "allergens")
        view.findViewById<TextView>(R.id.foodInformationAdditivesHeader).text = TextProvider.get("menu", "info", "additives")
        view.findViewById<TextView>(R.id.foodInformationNutritionHeader).text = TextProvider.get("menu", "info", "nutrition_facts")
        updateView()
    }

    /**
     * Shows the information of one product. May be called before the view exists; it is shown once
     * the view is created.
     */
    fun showInfo(productName: String, customerSupportEmail: String, foodInformation: FoodInformation?) {
        this.productName = productName
        this.customerSupportEmail = customerSupportEmail
        this.foodInformation = foodInformation
        updateView()
    }

    private fun updateView() {
        val view = view ?: return
        view.findViewById<TextView>(R.id.foodInformationTitle).text = productName
        setSection(view, R.id.foodInformationAllergensHeader, R.id.foodInformationAllergens,
            foodInformation?.allergens?.joinToString("\n") { textOf("allergens", it) })
        setSection(view, R.id.foodInformationAdditivesHeader, R.id.foodInformationAdditives,
            foodInformation?.additives?.joinToString("\n") { textOf("additives", it) })
        setSection(view, R.id.foodInformationNutritionHeader, R.id.foodInformationNutrition, foodInformation?.nutritionFacts)
        view.findViewById<TextView>(R.id.foodInformationContact).text =
            TextProvider.get("menu", "info", "allergens_contact").replace("\$email", customerSupportEmail ?: "")
    }

    private fun textOf(screen: String, id: String): String =
        TextProvider.get("menu", screen, id).takeIf { it.isNotEmpty() } ?: id

    /**
     * A section without content is hidden with its header.
     */
    private fun setSection(view: View, headerId: Int, textId: Int, text: String?) {
        val visibility = if (text.isNullOrBlank()) View.GONE else View.VISIBLE
        view.findViewById<TextView>(headerId).visibility = visibility
        view.findViewById<TextView>(textId).apply {
            this.text = text
            this.visibility = visibility
        }
    }
}
