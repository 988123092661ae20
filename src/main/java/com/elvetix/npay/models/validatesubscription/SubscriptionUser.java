package com.elvetix.npay.models.validatesubscription;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SubscriptionUser {

	/**
	 * The Object Property
	 */
	@SerializedName("object")
	@Expose
	private String object;
	
	/**
	 * The IdSubscription Property
	 */
	@SerializedName("id_subscription")
	@Expose
	private String idSubscription;
	
	/**
	 * The IdService Property
	 */
	@SerializedName("id_service")
	@Expose
	private String idService;
	
	/**
	 * The IdCustomer Property
	 */
	@SerializedName("id_customer")
	@Expose
	private String idCustomer;
	
	/**
	 * The Created Property
	 */
	@SerializedName("created")
	@Expose
	private Integer created;
	
	/**
	 * The FirstCharge Property
	 */
	@SerializedName("first_charge")
	@Expose
	private Integer firstCharge;
	
	/**
	 * The LastCharge Property
	 */
	@SerializedName("last_charge")
	@Expose
	private Integer lastCharge;
	
	/**
	 * The NextCharge Property
	 */
	@SerializedName("next_charge")
	@Expose
	private Integer nextCharge;
	
	/**
	 * The Canceled Property
	 */
	@SerializedName("canceled")
	@Expose
	private Integer canceled;
	
	/**
	 * The Status Property
	 */
	@SerializedName("status")
	@Expose
	private String status;
	
	/**
     * Gets the object on response.
     *
     * @return the object
     */
	public String getObject() {
		return object;
	}

	/**
     * Sets the object on response.
     *
     * @param object
     */
	public void setObject(String object) {
		this.object = object;
	}

	/**
     * Gets the subscriptionId on response.
     *
     * @return the idSubscription
     */
	public String getIdSubscription() {
		return idSubscription;
	}

	/**
     * Sets the subscriptionId on response.
     *
     * @param idSubscription
     */
	public void setIdSubscription(String idSubscription) {
		this.idSubscription = idSubscription;
	}

	/**
     * Gets the idService on response.
     *
     * @return the idService
     */
	public String getIdService() {
		return idService;
	}

	/**
     * Sets the idService on response.
     *
     * @param idService
     */
	public void setIdService(String idService) {
		this.idService = idService;
	}

	/**
     * Gets the idCustomer on response.
     *
     * @return the idCustomer
     */
	public String getIdCustomer() {
		return idCustomer;
	}

	/**
     * Sets the idCustomer on response.
     *
     * @param idCustomer
     */
	public void setIdCustomer(String idCustomer) {
		this.idCustomer = idCustomer;
	}

	/**
     * Gets date when the subscription was created on response.
     *
     * @return the created
     */
	public Integer getCreated() {
		// The Integer fields stay null when the key is absent or null in the JSON, so unboxing
		// them to int without a check throws NullPointerException.
		return created;
	}

	/**
     * Sets date when the subscription was created on response.
     *
     * @param created
     */
	public void setCreated(Integer created) {
		this.created = created;
	}

	/**
     * Gets date of the first transaction on response.
     *
     * @return the firstCharge
     */
	public Integer getFirstCharge() {
		// A JSON number outside the int range, or with a fraction, makes Gson fail on the whole
		// response, not just on this field.
		return firstCharge;
	}

	/**
     * Sets date of the first transaction on response.
     *
     * @param firstCharge
     */
	public void setFirstCharge(Integer firstCharge) {
		this.firstCharge = firstCharge;
	}

	/**
     * Gets date of the last transaction on response.
     *
     * @return the lastCharge
     */
	public Integer getLastCharge() {
		return lastCharge;
	}

	/**
     * Sets date of the last transaction on response.
     *
     * @param lastCharge
     */
	public void setLastCharge(Integer lastCharge) {
		this.lastCharge = lastCharge;
	}

	/**
     * Gets date of the next transaction on response.
     *
     * @return the nextCharge
     */
	public Integer getNextCharge() {
		return nextCharge;
	}

	/**
     * Sets date of the next transaction on response.
     *
     * @param nextCharge
     */
	public void setNextCharge(Integer nextCharge) {
		this.nextCharge = nextCharge;
	}

	/**
     * Gets the canceled value on response.
     *
     * @return the canceled
     */
	public Integer getCanceled() {
		return canceled;
	}

	/**
     * Sets the canceled value on response.
     *
     * @param canceled
     */
	public void setCanceled(Integer canceled) {
		this.canceled = canceled;
	}

	/**
     * Gets status on response.
     *
     * @return the status
     */
	public String getStatus() {
		return status;
	}

	/**
     * Sets status on response.
     *
     * @param status
     */
	public void setStatus(String status) {
		this.status = status;
	}

}
