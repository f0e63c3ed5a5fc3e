package unnamed;

// An entry of the server text list
final class ListItem {
    public String label;
    public String detail;

    ListItem(ItemListScreen owner) {
    }
}
