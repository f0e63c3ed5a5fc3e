package unnamed;

// Owner type of the unused CardInfo struct
final class CardView {
}
