package co.drameren.lifetimesms.Activities.PackagesAndOrders.Orders.Models;

/**
 * Gson model of one product in a payment request's "products_data". No field of it is read.
 */
public class ProductsDatum {
}
